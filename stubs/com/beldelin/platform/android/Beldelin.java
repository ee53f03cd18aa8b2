/*
 * Answers every call synchronously from its arguments. login, regist and bind succeed only when
 * both the email and the password are non-empty, with an account whose id comes from the email's
 * hash. autoRegist makes a guest account from ANDROID_ID, and logout calls the proxy's logout
 * listener. Location and language live in static fields that tests reset.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Stand-in for the maker's sign-in SDK entry point. Sign-in answers from its input at once: a
 * non-empty email and password succeed with an account made from them, anything else fails.
 */
public class Beldelin {
    public static final int CODE_FAILED = 1;

    static String location = null;
    static String lang = null;

    public interface initCallback {
        void onComplete(int code, Object obj);
    }

    public interface LogoutListener {
        void onLogout();
    }

    public interface PurchaseListener {
        void onComplete(int code, String msg);
    }

    public interface PurchaseDialogListener {
        void onComplete(int code, String msg);
    }

    public interface DialogListener {
        void onComplete(int code, String msg);
    }

    public interface LoginListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface RegistListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface BindListener {
        void onComplete(int code, String msg, BeldelinEntity entity);
    }

    public interface ExitCallback {
        void onComplete();

        void onNodialog();
    }

    public interface GetServerListListener {
        void onComplete(int code, String msg, ArrayList<BeldelinServerListEntity> serverList, String serverListJson);
    }

    /** The account for a user name; user id and tokens are made from the name. */
    static BeldelinEntity account(String uname, boolean isNewUser) {
        String userId = String.valueOf(uname.hashCode() & 0x7fffffff);
        return new BeldelinEntity("klsso_" + userId, "klperson_" + userId, uname, userId, isNewUser);
    }

    static boolean hasInput(String email, String pwd) {
        return email != null && !email.isEmpty() && pwd != null && !pwd.isEmpty();
    }

    public static void login(Activity activity, String email, String pwd, LoginListener listener) {
        if (hasInput(email, pwd)) {
            listener.onComplete(0, "", account(email, false));
        } else {
            listener.onComplete(CODE_FAILED, "email or password is empty", null);
        }
    }

    public static void regist(Activity activity, String email, String pwd, RegistListener listener) {
        if (hasInput(email, pwd)) {
            listener.onComplete(0, "", account(email, true));
        } else {
            listener.onComplete(CODE_FAILED, "email or password is empty", null);
        }
    }

    public static void bind(Activity activity, String email, String pwd, BindListener listener) {
        if (hasInput(email, pwd)) {
            listener.onComplete(0, "", account(email, false));
        } else {
            listener.onComplete(CODE_FAILED, "email or password is empty", null);
        }
    }

    /** Makes a guest account from the device id. */
    public static void autoRegist(Activity activity, RegistListener listener) {
        listener.onComplete(0, "", account("guest_" + getOpenUDID(activity), true));
    }

    public static void logout(Activity activity) {
        BeldelinProxy.getInstance().logoutListener.onLogout();
    }

    public static void getServerList(Activity activity, GetServerListListener listener, boolean refresh) {
        listener.onComplete(0, "", new ArrayList<BeldelinServerListEntity>(), "[]");
    }

    public static void showUserCenter(Activity activity, DialogListener listener) {
        listener.onComplete(0, "");
    }

    public static int getIndulgeTime() {
        return 0;
    }

    /** The device id. */
    public static String getOpenUDID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemLocation(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getCountry();
    }

    public static String getSystemLang(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getLocation() {
        return location;
    }

    public static void setLocation(String location) {
        Beldelin.location = location;
    }

    public static String getLang() {
        return lang;
    }

    public static void setLang(String lang) {
        Beldelin.lang = lang;
    }
}
