package center.helps.sdk.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the help-centre SDK: keeps the app id and language, and calls back at once when
 * help is shown.
 */
public class HelpsCenter {
    private static HelpsCenter instance = null;

    public String appId = "";
    public String lang = "";

    public static HelpsCenter getInstance() {
        if (instance == null) {
            instance = new HelpsCenter();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void showHelp(Activity activity, Bundle gameInfo, DialogListener listener) {
        listener.onComplete(0, appId);
    }
}
