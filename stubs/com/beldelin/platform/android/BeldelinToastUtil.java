/*
 * Showing a progress dialog first dismisses the one this class already shows.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's SDK toast and progress-dialog helper.
 */
public class BeldelinToastUtil {
    private static ProgressDialog progressDialog = null;

    public static void showProgressDialog(Context ctx, String title, String msg) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(ctx, title, msg);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showMessage(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
