package com.beldelin.platform.android;

import android.app.Activity;

/**
 * Stand-in for the maker's share SDK: calls back at once with the url it was given.
 */
public class BeldelinShare {
    private static BeldelinShare instance = null;

    public static BeldelinShare getInstance() {
        if (instance == null) {
            instance = new BeldelinShare();
        }
        return instance;
    }

    public void shareLocalImg(Activity activity, String title, String url, String imagePath, int textSize, int x, int y, int color, Beldelin.DialogListener listener) {
        listener.onComplete(0, url);
    }
}
