package com.beldelin.platform.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's sign-in and billing SDK. Every call answers at once. Billing answers
 * unpaid unless a test has called setTestPaid(true).
 */
public class BeldelinProxy {
    private static BeldelinProxy instance = null;
    private static boolean testPaid = false;

    Beldelin.LogoutListener logoutListener = null;
    Beldelin.PurchaseListener purchaseSuccessListener = null;
    /** What the SDK was last given, kept as is. */
    public String serverId = null;
    public Bundle roleInfo = null;

    public static BeldelinProxy getInstance() {
        if (instance == null) {
            instance = new BeldelinProxy();
        }
        return instance;
    }

    /** For tests only: whether purchase and smsPay are paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /** The SDK location starts from the meta-data Beldelin.location. */
    public void init(Activity activity, Beldelin.initCallback callback) {
        if (Beldelin.location == null) {
            Beldelin.location = "";
            try {
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null && metaData.get("Beldelin.location") != null) {
                    Beldelin.location = String.valueOf(metaData.get("Beldelin.location"));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (Beldelin.lang == null) {
            Beldelin.lang = Beldelin.getSystemLang(activity);
        }
        callback.onComplete(0, null);
    }

    public void setLogoutListener(Beldelin.LogoutListener listener) {
        logoutListener = listener;
    }

    public void setPurchaseSuccessListener(Beldelin.PurchaseListener listener) {
        purchaseSuccessListener = listener;
    }

    /** There is no sign-in form: signs in the device's own account, made from the device id. */
    public void doLogin(Activity activity, Beldelin.LoginListener listener) {
        listener.onComplete(0, "", Beldelin.account("guest_" + Beldelin.getOpenUDID(activity), false));
    }

    public void reLogin(Activity activity, Beldelin.LoginListener listener) {
        doLogin(activity, listener);
    }

    public void setBeldelinServerId(String serverId) {
        this.serverId = serverId;
    }

    public void submitRoleInfo(Activity activity, Bundle roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void purchase(Activity activity, String itemName, int basePrice, int appRate, String partnersOrderId, Beldelin.PurchaseDialogListener listener) {
        if (!testPaid) {
            listener.onComplete(Beldelin.CODE_FAILED, "unpaid");
            return;
        }
        listener.onComplete(0, partnersOrderId);
        if (purchaseSuccessListener != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("pay_amount", String.valueOf(basePrice));
                data.put("pay_coins", String.valueOf(basePrice * appRate));
                data.put("poid", partnersOrderId);
                data.put("history_id", "history_" + partnersOrderId);
                purchaseSuccessListener.onComplete(0, new JSONObject().put("data", data).toString());
            } catch (JSONException e) {
            }
        }
    }

    /** Codes: 0 paid (msg is the pay code), 1 failed. */
    public void smsPay(Activity activity, String itemName, String pid, int basePrice, Beldelin.PurchaseListener listener) {
        if (testPaid) {
            listener.onComplete(0, pid);
        } else {
            listener.onComplete(Beldelin.CODE_FAILED, "unpaid");
        }
    }

    /** There is no exit prompt of the SDK's own. */
    public void exit(Activity activity, Beldelin.ExitCallback callback) {
        callback.onNodialog();
    }

    public void showWeb(Activity activity, String url, Beldelin.DialogListener listener) {
        listener.onComplete(0, url);
    }
}
