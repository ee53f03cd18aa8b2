package center.helps.sdk.android;

/**
 * Stand-in for the help-centre SDK's callback.
 */
public interface DialogListener {
    void onComplete(int retcode, String retmsg);
}
