/*
 * Robolectric tests that drive the static SparkSDK entry points against a launched SparkActivity
 * and check what the game hears through UnityPlayer.messages, along with the activities, toasts,
 * dialogs and notifications that result. setUp installs a meta-data bundle as the app's
 * applicationInfo.metaData, resets the sign-in SDK's static location, language and paid flag,
 * fixes ANDROID_ID and then launches the activity. Several tests change that bundle after launch
 * and expect the next call to follow the change. Because SDK state is held in static fields, each
 * test relies on setUp running before it.
 */
package com.beldelin.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import center.helps.sdk.android.HelpsCenter;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.google.MessagingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SparkTest {
    /**
     * The application whose package info receives the meta bundle and whose ANDROID_ID setting is
     * fixed.
     */
    private Application app;
    /**
     * The live meta-data bundle, so a test can add or remove keys between calls.
     */
    private Bundle meta;
    /**
     * The activity launched in setUp, which the launch stores in SparkTools.mActivity and
     * SparkSDK.mActivity.
     */
    private SparkActivity act;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        meta = new Bundle();
        meta.putString("Beldelin.serverId", "s1");
        // Puts the bundle where the code reads application meta-data, before the activity launches
        // and reads Beldelin.serverId.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Static SDK fields keep their values between tests, so location, language and the paid
        // flag are cleared here.
        Beldelin.setLocation(null);
        Beldelin.setLang(null);
        BeldelinProxy.setTestPaid(false);
        // Guest user names and GetOpenUUID are derived from this id, so later tests expect "dev1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        UnityPlayer.messages.clear();
        // Built last so that the launch sees the meta-data, the reset statics and the device id
        // set above.
        act = Robolectric.buildActivity(SparkActivity.class).setup().get();
    }

    /** Runs the game's call and returns what the game got, one "Method {json}" a message. */
    private static List<String> got(Runnable call) {
        // Clearing first keeps only the messages sent by this call.
        UnityPlayer.messages.clear();
        call.run();
        List<String> out = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) {
            // Every message must be addressed to the "SparkSDK" object.
            assertEquals("SparkSDK", m[0]);
            // For example, {"SparkSDK", "Init", "{}"} becomes "Init {}".
            out.add(m[1] + " " + m[2]);
        }
        return out;
    }

    /** The single message the call gave, of that name, as JSON. */
    private static JSONObject one(String method, Runnable call) throws JSONException {
        List<String> got = got(call);
        // Puts the whole list in the failure message so unexpected extra messages are visible.
        assertEquals(got.toString(), 1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith(method + " "));
        // Removes the method name and its space, and parses the rest as the JSON body.
        return new JSONObject(got.get(0).substring(method.length() + 1));
    }

    @Test
    public void launchIsFullScreenAndInitsSdkWithServerId() {
        int flags = act.getWindow().getAttributes().flags;
        int ui = act.getWindow().getDecorView().getSystemUiVisibility();
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Either the window's fullscreen flag or all three immersive UI flags count as full
        // screen.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 || (ui & immersive) == immersive);
        assertSame(act, SparkTools.mActivity);
        assertSame(act, SparkSDK.mActivity);
        assertEquals("s1", BeldelinProxy.getInstance().serverId);

        meta.remove("Beldelin.serverId");
        SparkSDK.InitServer("s2");
        // A second launch tells the game Init with an empty body, even though meta-data no longer
        // holds a server id.
        assertEquals(Arrays.asList("Init {}"), got(() -> Robolectric.buildActivity(SparkActivity.class).setup()));
        // no server id in meta-data keeps the one InitServer set
        assertEquals("s2", BeldelinProxy.getInstance().serverId);
    }

    @Test
    public void loginCallsAnswerLoginSuccessOrLoginError() throws Exception {
        JSONObject ok = one("LoginSuccess", () -> SparkSDK.LoginWithPWD("a@b.c", "pw"));
        String id = ok.getString("userId");
        // The SDK derives both tokens from the user id, so their prefixes plus the id must match.
        assertEquals("klsso_" + id, ok.getString("klsso"));
        assertEquals("klperson_" + id, ok.getString("klperson"));
        assertEquals("a@b.c", ok.getString("userName"));
        // isNew arrives as the string "false", not a JSON boolean.
        assertEquals("false", ok.getString("isNew"));
        assertEquals("true", one("LoginSuccess", () -> SparkSDK.Register("n@b.c", "pw")).getString("isNew"));
        assertEquals("m@b.c", one("LoginSuccess", () -> SparkSDK.BindAccount("m@b.c", "pw")).getString("userName"));
        // The guest account is named from ANDROID_ID: "dev1" gives "guest_dev1".
        JSONObject guest = one("LoginSuccess", SparkSDK::LoginWithUUID);
        assertEquals("guest_dev1", guest.getString("userName"));
        assertEquals("true", guest.getString("isNew"));
        // The most recent dialog is no longer showing once the answer reaches the game.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the device's own account, not a new user
        JSONObject own = one("LoginSuccess", SparkSDK::Login);
        assertEquals("guest_dev1 false", own.getString("userName") + " " + own.getString("isNew"));
        // SwitchAccount gives the same JSON as Login.
        assertEquals(own.toString(), one("LoginSuccess", SparkSDK::SwitchAccount).toString());

        List<Runnable> bad = Arrays.<Runnable>asList(() -> SparkSDK.LoginWithPWD("", "pw"), () -> SparkSDK.Register("a@b.c", ""), () -> SparkSDK.BindAccount("", ""));
        for (Runnable call : bad) {
            // An empty email or password answers with retCode 1, the SDK's failure code.
            assertEquals(1, one("LoginError", call).getInt("retCode"));
        }
        // No toast is shown on failure until the meta flag is set.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The flag is read at call time, so setting it after launch takes effect.
        meta.putString("Spark.showLoginErrorToast", "true");
        one("LoginError", () -> SparkSDK.LoginWithPWD("a@b.c", ""));
        assertEquals("email or password is empty", ShadowToast.getTextOfLatestToast());

        // once through the SDK's logout listener, once from Logout's own call
        assertEquals(Arrays.asList("Logout {}", "Logout {}"), got(SparkSDK::Logout));
    }

    @Test
    public void purchaseFollowsPaymentAndLocation() throws Exception {
        // InitServer echoes the id to the game and also stores it on the proxy.
        assertEquals("s2", one("InitServer", () -> SparkSDK.InitServer("s2")).getString("serverId"));
        assertEquals("s2", BeldelinProxy.getInstance().serverId);

        // With no location and no payment, only PurchaseComplete arrives, carrying the order id.
        assertEquals(Arrays.asList("PurchaseComplete {\"partnersOrderId\":\"o1\"}"), got(() -> SparkSDK.Purchase("7", "gem", 6, 10, "o1")));
        // With location "cn", an unpaid purchase becomes PurchaseError with retCode 1 and
        // "unpaid".
        meta.putString("Beldelin.location", "cn");
        assertEquals(Arrays.asList("PurchaseError {\"retCode\":1,\"retMsg\":\"unpaid\",\"partnersOrderId\":\"o2\"}"),
                got(() -> SparkSDK.Purchase("7", "gem", 6, 10, "o2")));
        assertEquals(Arrays.asList("SMSPayError {\"retCode\":1,\"retMsg\":\"unpaid\"}"), got(() -> SparkSDK.SMSPay("gem", "p1", 6)));

        // Once paid, PurchaseComplete is followed by PurchaseSuccess. Its coins here are 60, which
        // equals 6 × 10 from the call's third and fourth arguments, and historyId is "history_"
        // plus the order id.
        BeldelinProxy.setTestPaid(true);
        assertEquals(Arrays.asList("PurchaseComplete {\"partnersOrderId\":\"o3\"}",
                "PurchaseSuccess {\"money\":\"6\",\"partnersOrderId\":\"o3\",\"historyId\":\"history_o3\",\"coins\":\"60\"}"),
                got(() -> SparkSDK.Purchase("7", "gem", 6, 10, "o3")));
        assertEquals(Arrays.asList("SMSPaySuccess {\"itemCode\":\"p1\",\"channel\":\"sms\"}"), got(() -> SparkSDK.SMSPay("gem", "p1", 6)));

        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("roleLevel", "9");
        extra.put("zone", "z1");
        // roleLevel and zone in the submitted bundle come from the extra map ("9", "z1"), not from
        // the "3" argument.
        SparkSDK.SubmitRoleInfo("create", "r1", "Ann", "3", 100L, extra);
        Bundle role = BeldelinProxy.getInstance().roleInfo;
        assertEquals("create|r1|Ann|9|100|z1", role.getString("submitType") + "|" + role.getString("roleId") + "|" + role.getString("roleName")
                + "|" + role.getString("roleLevel") + "|" + role.getLong("roleCTime") + "|" + role.getString("zone"));
    }

    @Test
    public void sdkPagesAnswerTheGameAndExitFinishes() throws Exception {
        // Opening a URL answers with CloseWebView.
        one("CloseWebView", () -> SparkSDK.OpenURL("https://example.org"));
        assertEquals("[]", one("GetServerList", SparkSDK::GetServerList).getString("serverList"));
        assertEquals("1", one("Share", () -> SparkSDK.Share("t", "https://example.org", "/x.png")).getString("completed"));
        // "info" is a JSON array in string form, one entry per comma-separated id: "a,b" gives
        // two, with "b" second.
        JSONArray info = new JSONArray(one("Product", () -> SparkSDK.GetInfoWithProductids("a,b")).getString("info"));
        assertEquals(2, info.length());
        assertEquals("b", info.getJSONObject(1).getString("productId"));
        // OpenHelp passes the app id and language to the help centre and reports retcode 0.
        assertEquals(0, one("OpenHelpSuccess", () -> SparkSDK.OpenHelp("app9", "ko", "r1", "Ann", "3")).getInt("retcode"));
        assertEquals("app9 ko", HelpsCenter.getInstance().appId + " " + HelpsCenter.getInstance().lang);

        // With the last argument true, Exit only sends OnApplicationExit and leaves the activity
        // running.
        one("OnApplicationExit", () -> SparkSDK.Exit("", "", "", "", true));
        assertFalse(act.isFinishing());
        // With false, a confirmation dialog is shown and nothing is sent to the game.
        assertTrue(got(() -> SparkSDK.Exit("", "", "Yes", "", false)).isEmpty());
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // With empty strings for the title-like arguments, the dialog shows these fixed texts.
        assertEquals("退出游戏", shadowOf(dlg).getTitle().toString());
        assertEquals("取消", dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main thread before checking that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void storeSettingsLocationAndDeviceRules() {
        SparkSDK.OpenStore();
        // When no activity resolves the store URL, a toast is shown and nothing is started.
        assertEquals("Your phone does not have browser installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "web.browser";
        browser.activityInfo.name = "web.browser.Main";
        // Registering a browser for exactly this view intent lets OpenStore start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        SparkSDK.OpenStore();
        assertEquals(web, shadowOf(act).getNextStartedActivity().getDataString());
        SparkSDK.OpenSetting();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Robolectric's default locale is en-US. SDK language and location were reset in setUp.
        assertEquals("US en en", SparkSDK.GetSystemLocation() + " " + SparkSDK.GetSystemLang() + " " + SparkSDK.GetSDKLang());
        SparkSDK.SetSDKLang("ko");
        assertEquals("ko", SparkSDK.GetSDKLang());
        SparkSDK.SetSDKLocation("world");
        // Without Beldelin.location in meta-data, setting the location "world" leaves it empty.
        assertEquals("", SparkSDK.GetSDKLocation());
        assertFalse(SparkSDK.HasUserCenter());
        // "TRUE" enables the user centre, so case is ignored.
        meta.putString("Beldelin.useUserCenter", "TRUE");
        assertTrue(SparkSDK.HasUserCenter());
        meta.putString("Beldelin.useUserCenter", "no");
        // Channel "beldelin" enables the user centre even when useUserCenter is "no".
        meta.putString("Beldelin.channel", "beldelin");
        assertTrue(SparkSDK.HasUserCenter());
        meta.putString("Beldelin.channel", "buka");
        meta.putString("Beldelin.location", "world");
        // Setting "s2" first lets the check below show that re-initialising brought back the
        // meta-data id "s1".
        SparkSDK.InitServer("s2");
        SparkSDK.SetSDKLocation("world");
        assertEquals("world", SparkSDK.GetSDKLocation());
        assertEquals("s1", BeldelinProxy.getInstance().serverId); // Init ran again
        assertTrue(SparkSDK.HasUserCenter());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // HasSimCard returns 1 or 0 from the SIM state rather than a boolean.
        assertEquals(1, SparkSDK.HasSimCard());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, SparkSDK.HasSimCard());
        assertEquals("dev1", SparkSDK.GetOpenUUID());
        assertEquals(0, SparkSDK.GetIndulgeTime());
        SparkSDK.SetRemoteMessageEnabled(false);
        assertFalse(MessagingService.isReceiverMsg);
        // Re-enabled so the static flag does not carry into other tests.
        SparkSDK.SetRemoteMessageEnabled(true);
    }

    @Test
    public void localNotificationOpensLauncherWithExt() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SparkLocalNotificationReceiver receiver = new SparkLocalNotificationReceiver();
        // An intent without content posts no notification.
        receiver.onReceive(app, new Intent());
        assertEquals(0, shadowOf(nm).size());

        // The "id" extra becomes the notification id, so the notification is looked up by 7.
        receiver.onReceive(app, new Intent().putExtra("content", "Come back").putExtra("id", 7).putExtra("ext", "gift"));
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Spark", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens SparkActivity with the "ext" extra passed through.
        assertEquals(SparkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("gift", open.getStringExtra("ext"));
    }
}
