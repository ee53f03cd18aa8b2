/*
 * Forwards game requests for login, registration, account binding, purchases, SMS pay, role
 * reporting, exit, web, help and user-center screens, store and settings links, and location and
 * language to the Beldelin SDK, HelpsCenter and GooglePlaySdk. Results come back either as
 * callbacks on the shared SparkActivity or as messages to Unity through
 * SparkTools.UnitySendMessage. All shared state is static: the activity stored by Init, plus login
 * and register listeners created once and reused, so every login-style flow ends in
 * OnLoginComplete. Channel- and location-specific behaviour is read from package meta-data through
 * SparkTools.GetPackageMetaData.
 */
package com.beldelin.spark;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.HelpsCenter;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinServerListEntity;
import com.beldelin.platform.android.BeldelinShare;
import com.beldelin.platform.android.BeldelinSmsProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.google.GooglePlaySdk;
import com.beldelin.platform.android.google.MessagingService;
import com.beldelin.platform.widget.BeldelinDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the Beldelin SDK and SparkActivity. Every method uses mActivity, so Init
 * must run before any other call.
 */
public class SparkSDK {
    /**
     * Set by Init and set again when SetSDKLocation re-runs Init; methods that touch the activity
     * dereference it with no null check.
     */
    static SparkActivity mActivity = null;

    /**
     * The activity is stored before the SDK init call because the init callback and every listener
     * it registers read mActivity. The logout and purchase-success listeners are registered inside
     * onComplete whatever code it gets, so they exist only once the SDK reports init finished.
     */
    public static void Init(SparkActivity activity) {
        mActivity = activity;
        // 初始化SDK
        BeldelinProxy.getInstance().init(mActivity, new Beldelin.initCallback() {

            @Override
            public void onComplete(int code, Object obj) {
                // 登出监听器
                BeldelinProxy.getInstance().setLogoutListener(new Beldelin.LogoutListener() {
                    @Override
                    public void onLogout() {
                        mActivity.OnLogout();
                    }
                });

                // 充值成功监听器
                BeldelinProxy.getInstance().setPurchaseSuccessListener(new Beldelin.PurchaseListener() {
                    @Override
                    public void onComplete(int code, String msg) {
                        // Only code 0 is handled; any other code is ignored without a log line.
                        if (code == 0) {
                            try {
                                // Missing any of the four keys in data makes getString throw
                                // JSONException. The empty catch then skips both the activity
                                // callback and the log line.
                                JSONObject msgJson = BeldelinUtil.parseJson(msg);
                                JSONObject data = msgJson.getJSONObject("data");
                                String pay_amount = data.getString("pay_amount");
                                String pay_coins = data.getString("pay_coins");
                                String poid = data.getString("poid");
                                String historyid = data.getString("history_id");
                                // An empty pay_amount suppresses OnPurchaseSuccess, but the log
                                // line below still runs.
                                if (!SparkTools.IsNullOrEmpty(pay_amount)) {
                                    mActivity.OnPurchaseSuccess(pay_amount, poid, historyid, pay_coins);
                                }
                                BeldelinUtil.logd("PurchaseSuccess", msgJson + "|" + data + "|" + pay_amount + "|" + pay_coins + "|" + poid + "|" + historyid);
                            } catch (JSONException e) {
                            }
                        }
                    }
                });

                // 设置ServerId
                String newServerId = SparkTools.GetPackageMetaData("Beldelin.serverId");
                // A serverId from meta-data is applied only when non-empty; otherwise the SDK
                // keeps whatever server id it already had.
                if (!SparkTools.IsNullOrEmpty(newServerId)) {
                    SetServerId(newServerId);
                }

                // Called last, so the activity is told the SDK is ready only after the listeners
                // and the server id are in place.
                mActivity.OnInit();
            }
        });
    }

    /**
     * Login, LoginWithPWD and SwitchAccount share the cached login listener, so each result
     * reaches OnLoginComplete.
     */
    public static void Login() {
        BeldelinProxy.getInstance().doLogin(mActivity, GetLoginListener());
    }

    public static void LoginWithPWD(String email, String pwd) {
        Beldelin.login(mActivity, email, pwd, GetLoginListener());
    }

    public static void LoginWithUUID() {
        // This is the only entry point that shows a progress dialog; OnLoginComplete hides it when
        // registration returns.
        BeldelinToastUtil.showProgressDialog(mActivity, "", "Loading……");
        Beldelin.autoRegist(mActivity, GetRegistListener());
    }

    public static void SwitchAccount() {
        BeldelinProxy.getInstance().reLogin(mActivity, GetLoginListener());
    }

    public static void Register(String email, String pwd) {
        Beldelin.regist(mActivity, email, pwd, GetRegistListener());
    }

    public static void BindAccount(String newEmail, String newPwd) {
        // A bind result is handled as a login result, so success reaches OnLoginSuccess with the
        // entity the bind returned.
        Beldelin.bind(mActivity, newEmail, newPwd, new Beldelin.BindListener() {
            @Override
            public void onComplete(int code, String msg, BeldelinEntity entity) {
                OnLoginComplete(code, msg, entity);
            }
        });
    }

    public static void Logout() {
        // 退出登录
        Beldelin.logout(mActivity);
        // The activity is notified right after Beldelin.logout returns, without waiting for the
        // SDK's logout listener.
        mActivity.OnLogout();
    }

    /**
     * Unlike the meta-data path in Init, this also reports the id back to the activity.
     */
    public static void InitServer(String newServerId) {
        // 设置ServerId
        SetServerId(newServerId);

        mActivity.OnInitServer(newServerId);
    }

    public static void Purchase(String iapGoodsId, String itemName, int basePrice, int appRate, final String partnersOrderID) {
        // The pay code comes from a string resource named after the goods id; for example,
        // iapGoodsId "10" reads "spark_paycode_10".
        String pid = BeldelinUtil.getResourcesString(mActivity, "spark_paycode_" + iapGoodsId);
        // 有付费码时：buka渠道在itemName后附加付费码，其他渠道直接使用付费码
        if (!SparkTools.IsNullOrEmpty(pid)) {
            // With itemName "Gems" and pay code "P1", the "buka" channel sends "Gems_P1", other
            // channels send "P1", and an empty pay code leaves "Gems" unchanged.
            if (SparkTools.GetPackageMetaData("Beldelin.channel").equals("buka")) {
                itemName = itemName + "_" + pid;
            } else {
                itemName = pid;
            }
        }
        BeldelinUtil.logd("SparkSDK", String.format("Purchase (itemName:%s, price:%d, appRate:%d, partnersOrderId:%s)", itemName, basePrice, appRate, partnersOrderID));
        BeldelinProxy.getInstance().purchase(mActivity, itemName, basePrice, appRate,partnersOrderID, new Beldelin.PurchaseDialogListener() {

            @Override
            public void onComplete(int code, String msg) {

                // A non-zero code becomes OnPurchaseError only when the location meta-data is
                // "cn". In any other location it falls through to OnPurchaseComplete, the same as
                // success.
                if (code != 0) {
                    String location = SparkTools.GetPackageMetaData("Beldelin.location");
                    if (location.equals("cn")) {
                        mActivity.OnPurchaseError(code, msg, partnersOrderID);
                        return;
                    }
                }
                mActivity.OnPurchaseComplete(partnersOrderID);
            }
        });
    }

    public static void SMSPay(String itemName, String pid, int basePrice) {
        BeldelinUtil.logd("SparkSDK", String.format("SMSPay (itemName:%s, itemCode:%s, price:%d)", itemName, pid, basePrice));
        // 短信支付
        BeldelinProxy.getInstance().smsPay(mActivity, itemName, pid, basePrice, new Beldelin.PurchaseListener() {
            /*
             * @param code 錯誤碼
             * @param msg code 为 0 时返回付费代码
             */
            @Override
            public void onComplete(int code, String msg) {
                // Codes 0, 1 and 2 are mapped; any other code produces no activity callback. On
                // success msg carries the pay code and is passed with the SMS channel.
                if (code == 0) {
                    mActivity.OnSMSPaySuccess(msg, BeldelinSmsProxy.getChannel());
                } else if (code == 1) {
                    mActivity.OnSMSPayError(code, msg);
                } else if (code == 2) {
                    mActivity.OnSMSPayCancel();
                }
            }
        });
    }

    public static void SubmitRoleInfo(String submitType, String roleid, String roleName, String level, long serverTime, HashMap<String, String> hashmap) {
        // Five fixed keys go in first, then the extra entries. An extra key equal to a fixed one,
        // such as "roleId", overwrites the fixed value, and a null or empty map adds nothing.
        Bundle bundle = new Bundle();
        bundle.putString("submitType", submitType);//提交类型
        bundle.putString("roleId", roleid);//角色id
        bundle.putString("roleName", roleName);//角色昵称
        bundle.putString("roleLevel", level);//角色等级
        bundle.putLong("roleCTime", serverTime);//角色创建时间

        if (hashmap != null && !hashmap.isEmpty()) {
            for (Map.Entry<String, String> entry : hashmap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        BeldelinProxy.getInstance().submitRoleInfo(mActivity, bundle);
    }

    /**
     * Shared by Init, after SDK init, and by InitServer.
     */
    static void SetServerId(String newServerId) {
        BeldelinProxy.getInstance().setBeldelinServerId(newServerId);
    }

    public static void Exit(final String exitTitle, final String exitMessage, final String okText, final String cancelText, final boolean useUI) {
        // When the SDK shows its own exit dialog, onComplete calls OnExit. onNodialog either lets
        // Unity draw the prompt when useUI is true or builds a native dialog.
        BeldelinProxy.getInstance().exit(mActivity, new Beldelin.ExitCallback() {

            @Override
            public void onComplete() {
                mActivity.OnExit();
            }

            @Override
            public void onNodialog() {
                if (useUI) {
                    SparkTools.UnitySendMessage("OnApplicationExit");
                } else {
                    BeldelinDialog dlg = new BeldelinDialog(mActivity);
                    // Each empty text falls back to a Chinese default; isEmpty is called on all
                    // four strings, so they must be non-null here.
                    dlg.setTitle(exitTitle.isEmpty() ? "退出游戏" : exitTitle);
                    dlg.setMessage(exitMessage.isEmpty() ? "确定退出游戏？" : exitMessage);
                    // The cancel button gets no listener, so tapping it runs no code from this
                    // class.
                    dlg.setNegativeButton(cancelText.isEmpty() ? "取消" : cancelText, null);
                    dlg.setPositiveButton(okText.isEmpty() ? "确定" : okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.OnExit();
                        }
                    });
                    dlg.show();
                }
            }
        });
    }

    public static void OpenURL(String url) {
        // The activity is told the web view closed whatever code the SDK returns.
        BeldelinProxy.getInstance().showWeb(mActivity, url, new Beldelin.DialogListener() {
            @Override
            public void onComplete(int code, String msg) {
                mActivity.OnCloseWebView();
            }
        });
    }

    /**
     * 打开system设置
     */
    public static void OpenSetting() {
        // Outside an incoming binder call, Binder.getCallingUid returns this process's own uid, so
        // the name resolves to this app's package.
        Uri uri = Uri.parse("package:" + mActivity.getPackageManager().getNameForUid(Binder.getCallingUid()));
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        mActivity.startActivity(intent);
    }
    
    /**
     * 跳转同包名的应用商店
     */
    public static void OpenStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme is tried first. If nothing can handle it, the web URL is tried, and
        // if neither resolves, only a toast is shown.
        intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            } else {
                Toast.makeText(mActivity, "Your phone does not have browser installed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @param scheme    应用包名
     * @param path      应用已启用时跳转的地址
     * @param href      应用未安装或未启用时跳转的地址
     */
    public final void OpenApp(final String scheme, final String path, final String href) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // If the package is installed and enabled, path is opened; if it is disabled or not
            // installed, href is used. This is an instance method, so callers need a SparkSDK
            // object.
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(scheme, 0);
            if (appInfo.enabled){
                intent.setData(Uri.parse(path));
            }else {
                intent.setData(Uri.parse(href));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 如果没有安装指定app，则跳转到备用地址
            intent.setData(Uri.parse(href));
        }
        // Whichever URI was chosen, it is started only if some activity can handle it.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, "Your phone does not have browser installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void GetServerList() {
        // The code is not checked; the activity receives whatever JSON string the SDK passes, and
        // serverList is only used for the log.
        Beldelin.getServerList(mActivity, new Beldelin.GetServerListListener() {

            @Override
            public void onComplete(int code, String msg, ArrayList<BeldelinServerListEntity> serverList, String serverListJson) {
                BeldelinUtil.logd("SparkSDK", String.format("GetServerList (list:%s)", serverListJson));
                mActivity.OnGetServerList(serverListJson);
            }
        }, true);
    }

    public static int GetIndulgeTime() {
        // Read straight from the SDK and needs no activity.
        return Beldelin.getIndulgeTime();
    }

    public static String GetOpenUUID() {
        return Beldelin.getOpenUDID(mActivity);
    }

    /** 获取SIM卡类型
     * @return 0 無sim卡
     */
    public static int GetSimCardType() {
        return BeldelinUtil.getSimType(mActivity);
    }

    public static void SetRemoteMessageEnabled(boolean enabled) {
        BeldelinUtil.logd("SparkSDK", "setIsReceiverMsg：" + enabled);
        MessagingService.setIsReceiverMsg(enabled);
    }

    public static int HasSimCard() {
        // Any non-zero SIM type maps to 1; only 0 stays 0, matching the "no SIM" value documented
        // on GetSimCardType.
        int code = SparkSDK.GetSimCardType();
        return code == 0 ? 0 : 1;
    }

    //是否有用户中心
    public static boolean HasUserCenter() {
        // equals and isEmpty are called on these meta-data values, so they are assumed non-null.
        String channel = SparkTools.GetPackageMetaData("Beldelin.channel");
        String useUC = SparkTools.GetPackageMetaData("Beldelin.useUserCenter");
        Log.d("SparkSDK", "HasUserCenter:" + useUC);
        // True when the channel is "beldelin", or the SDK location contains "world", or
        // useUserCenter equals "true" in any letter case.
        return channel.equals("beldelin") || (Beldelin.getLocation().contains("world")) || ((!useUC.isEmpty()) && useUC.equalsIgnoreCase("true"));
    }

    //显示用户中心
    public static boolean ShowUserCenter() {
        // The return value is computed before the UI opens. runOnUiThread makes showUserCenter run
        // on the UI thread whatever thread called this.
        boolean bResult = HasUserCenter();
        if (bResult) {
            BeldelinUtil.logd("SparkSDK", "ShowUserCenter");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Beldelin.showUserCenter(mActivity, new Beldelin.DialogListener() {
                        @Override
                        public void onComplete(int code, String msg) {
                            BeldelinUtil.logd("SparkSDK", String.format("ShowUserCenter (code:%d, msg:%s)", code, msg));
                        }
                    });
                }
            });
        } else {
            // When the channel has no user center, the method only logs, and the false result
            // tells the caller to hide the entry.
            BeldelinUtil.logd("SparkSDK", String.format("渠道 (%s) 没有客服中心功能，请屏蔽该入口", SparkTools.GetPackageMetaData("Beldelin.channel")));
        }
        return bResult;
    }


    public static void Share(String shareTitle, String url, String imagePath) {
        // Unity receives "completed" with "1" whatever code the share returns.
        BeldelinShare.getInstance().shareLocalImg(mActivity, shareTitle, url, imagePath, 60, 100, 200, Color.BLACK, new Beldelin.DialogListener() {
            @Override
            public void onComplete(int code, String msg) {
                SparkTools.UnitySendMessage("Share", "completed", "1");
            }
        });
    }

    public static void GetInfoWithProductids(String productid_string) {
        // Split the comma separated product ids
        String[] productIds = productid_string.split(",");
        // Prepare a list of product ids to retrieve data for
        ArrayList<String> productIdList = new ArrayList<String>();
        for (int j = 0; j < productIds.length; j++) {
            productIdList.add(productIds[j]);
        }
        GooglePlaySdk.getInstance().getSkuDetails(mActivity, productIdList,
                new GooglePlaySdk.FinishedListener<ArrayList<String>>() {
                    @Override
                    public void onFinished(int code, String msg, ArrayList<String> result) {
                        // The array starts empty, so a non-zero code or entries that fail to parse
                        // only shorten it. Unity always gets a message, "[]" at the least.
                        JSONArray jsonArray = new JSONArray();
                        if (code == 0) {
                            for (String object : result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(object);
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        SparkTools.UnitySendMessage("Product", "info", jsonArray.toString());
                    }
                });
    }

    public static void OpenHelp(String appid, String lang, String roleId, String rolename, String level) {
		// The app id and language are set on the shared HelpsCenter instance before showHelp
		// opens; Unity later gets the return code.
		HelpsCenter.getInstance().setAppId(appid);
        Bundle gameInfo = new Bundle();
        gameInfo.putString("roleId", roleId);
        gameInfo.putString("roleName", rolename);
        gameInfo.putString("roleLevel", level);
        HelpsCenter.getInstance().setLang(lang);
        HelpsCenter.getInstance().showHelp(mActivity, gameInfo, new DialogListener() {
            @Override
            public void onComplete(int retcode, String retmsg) {
                SparkTools.UnitySendMessage("OpenHelpSuccess", "retcode", retcode);
            }
        });
	}

    /**
     * Both listeners are created on first request and reused for every later call, so all flows
     * share one instance of each.
     */
    private static Beldelin.LoginListener mLoginListener = null;
    private static Beldelin.RegistListener mRegistListener = null;

    public static Beldelin.LoginListener GetLoginListener() {
        if (mLoginListener == null) {
            mLoginListener = new Beldelin.LoginListener() {
                @Override
                public void onComplete(int code, String msg, BeldelinEntity entity) {
                    OnLoginComplete(code, msg, entity);
                }
            };
        }
        return mLoginListener;
    }

    public static Beldelin.RegistListener GetRegistListener() {
        if (mRegistListener == null) {
            mRegistListener = new Beldelin.RegistListener() {
                @Override
                public void onComplete(int code, String msg, BeldelinEntity entity) {
                    OnLoginComplete(code, msg, entity);
                }
            };
        }
        return mRegistListener;
    }

    public static void OnLoginComplete(int code, String msg, BeldelinEntity entity) {
        // Hidden on every result, including flows that never showed a progress dialog.
        BeldelinToastUtil.hideProgressDialog();
        if (code == 0) {
            mActivity.OnLoginSuccess(entity.getKLSSO(), entity.getKLPERSON(), entity.getUname(), entity.getUserId(), entity.getIsNewUser());
        } else {
            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" shows the
            // toast while "yes" or a missing value does not; OnLoginError runs either way.
            boolean showToast = Boolean.valueOf(SparkTools.GetPackageMetaData("Spark.showLoginErrorToast"));
            if (showToast) {
                BeldelinToastUtil.showMessage(mActivity, msg);
            }
            mActivity.OnLoginError(code, msg);
        }
    }

    public static String GetSystemLocation() {
        String systemLocation = Beldelin.getSystemLocation(mActivity);
        // Upper-cased with the device's default locale; for example, "cn" becomes "CN".
        return systemLocation.toUpperCase(Locale.getDefault());
    }

    public static void SetSDKLocation(String sdkLocation) {
        String location = SparkTools.GetPackageMetaData("Beldelin.location");
        // Only when the location meta-data is "world": the location is set and Init re-runs with
        // SparkTools.mActivity. That re-registers the listeners and calls OnInit again. In any
        // other location the call does nothing.
        if (location.equals("world")) {
            Beldelin.setLocation(sdkLocation);
            Init(SparkTools.mActivity);
        }
    }

    public static String GetSDKLocation() {
        return Beldelin.getLocation();
    }

    public static String GetSystemLang() {
        return Beldelin.getSystemLang(mActivity);
    }

    public static void SetSDKLang(String sdkLang) {
        // Passed straight to the SDK; unlike SetSDKLocation, no re-init follows.
        Beldelin.setLang(sdkLang);
    }

    public static String GetSDKLang() {
        return Beldelin.getLang();
    }
}
