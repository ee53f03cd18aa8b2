/*
 * Entry point for the review feature. getInstance stores the user identity in UserInfo and
 * optional extra data in a shared static Bundle, then returns the one shared instance. The page,
 * count and read methods store the item id in UserInfo and run BeldelinReviewHttp.init with that
 * Bundle. The page methods open a screen only when init reports retCode 0. Static helpers track
 * the activities passed to addActiviy so that finish can close them together, and formatExtDate
 * builds the strings expected in the extra Bundle.
 */
package com.beldelin.platform.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;

import java.util.ArrayList;

public class BeldelinReview {

    /**
     * Created lazily by getInstance and never reset, so every caller shares one object.
     */
    private static BeldelinReview instance = null;
    /**
     * Shared by every request and replaced only when getInstance receives a non-null Bundle. A
     * later call without exts keeps the earlier values.
     */
    private static Bundle extBundle = new Bundle();
    /**
     * Filled by addActiviy and emptied by finish. Entries are held until removieActivity or finish
     * removes them.
     */
    private static ArrayList<Activity> activities = new ArrayList<Activity>();

    public static final String EXT = "ext";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";

    public static final int IMG_CLICKED = 1001;
    public static final int NMAE_CLICKED = 1002;
    public static final String VIP_USER = "vip";
    public static final String NOMAL_USER = "nomal";
    public static OnClickListener listener = null;

    private BeldelinReview() {
    }

    /**
     * @param userName 用户的昵称.
     * @param userId 用户的id.不能为空
     * @param iconUrl 用户头像的url.用于显示头像.
     * @param exts 可空.ext1和ext2用于做用户等级,编辑等信息.必须按{@link #formatExtDate},格式输入.默认会显示为普通用户
     * @return 返回单例
     */
    public static BeldelinReview getInstance(String userName, String userId, String iconUrl, Bundle exts) {
        // Runs on every call, so the user details change even when the singleton already exists.
        UserInfo.setUserInfo(userName, userId, iconUrl);
        // A null argument leaves the previous Bundle in place instead of clearing it.
        if (exts != null)
            extBundle = exts;
        if (instance == null) {
            instance = new BeldelinReview();
        }
        return instance;
    }

    /***
     * @param userName 用户的昵称.
     * @param userId 用户的id.不能为空.
     * @param iconUrl 用户头像的url.用于显示头像.
     * @return 返回单例
     */
    public static BeldelinReview getInstance(String userName, String userId, String iconUrl) {
        return getInstance(userName, userId, iconUrl, null);
    }

    public static Bundle getExts() {
        return extBundle;
    }

    /**
     * 根据提供的id,获取该item的点评页
     *
     * @param itemId  itemId
     */
    public void startReviewsPage(final Context context, String itemId) {
        UserInfo.itemId = itemId;
        // Parsed with Boolean.parseBoolean, so any metadata value other than a case-insensitive
        // "true" turns logging off.
        UserInfo.ENABLE_LOG = Boolean.parseBoolean(Utils.getMetadata(context, "Beldelin.debugMode"));
        System.out.println("Beldelin Review: v" + VersionConfig._VERSION);
        ScreenUtil.showProgressDialog(context, "", "Loading...");
        // The page opens only from the init callback. If retCode is not zero, the dialog is hidden
        // and nothing else happens.
        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int retCode, Object retObject) {
                ScreenUtil.hideProgressDialog();
                if (retCode == 0) {
                    Intent intent = new Intent(context, ReviewsActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 根据提供的itemId,获取该itemId的点评数
     *
     * @param context  context
     * @param itemId   itemId
     * @param callback callback
     */
    public void getReviewsAmount(final Context context, String itemId, BeldelinReviewHttp.ReviewCallback callback) {
        // Unlike the page methods, this call does not run init first and does not set
        // UserInfo.itemId.
        BeldelinReviewHttp.getInstance(context).getReviewAmount(itemId, callback);
    }

    /**
     * 设置是否隐藏我的点评
     */
    public void hideMyReviews(boolean b) {
        UserInfo.isHideMine = b;
    }

    /**
     * 进入个人点评页
     *
     * @param itemId  itemId
     */
    public void showMyReviewsPage(final Context context, String itemId) {
        UserInfo.itemId = itemId;
        UserInfo.ENABLE_LOG = Boolean.parseBoolean(Utils.getMetadata(context, "Beldelin.debugMode"));
        ScreenUtil.showProgressDialog(context, "", "Loading...");
        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int retCode, Object retObject) {
                ScreenUtil.hideProgressDialog();
                if (retCode == 0) {
                    Intent intent = new Intent(context, MyReviewsActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取新消息数
     *
     * @param itemId   itemId
     * @param callback callback
     */
    public void getNewMessageAmount(final Activity context, String itemId, final BeldelinReviewHttp.ReviewAmountCallback callback) {
        // No progress dialog is shown here, and retCode is not checked. The message count is
        // requested even when init fails.
        UserInfo.itemId = itemId;
        System.out.println("Beldelin Review: v" + VersionConfig._VERSION);

        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int retCode, Object retObject) {
                // The count request is posted to the UI thread through the Activity, which is why
                // this method needs an Activity rather than a plain Context.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BeldelinReviewHttp.getInstance(context).getNewMessageAmount(callback);
                    }
                });
            }
        });
    }

    public void readMessages(final Context context, String itemId, final BeldelinReviewHttp.ReviewCallback callback) {
        UserInfo.itemId = itemId;
        System.out.println("Beldelin Review: v" + VersionConfig._VERSION);

        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int retCode, Object retObject) {
                // Called directly in the init callback, without checking retCode and without
                // switching threads.
                BeldelinReviewHttp.getInstance(context).readmessage(callback);

            }
        });
    }


    /**
     * 设置接口语言
     */
    public void setLang(String lang) {
        UserInfo.setLanguage(lang);
    }

    public static void addActiviy(Activity activity) {
        activities.add(activity);
    }

    public static void removieActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finish() {
        if (activities.size() == 0) {
            return;
        }
        // Walks from the newest entry to the oldest and skips activities that are already
        // destroyed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isDestroyed()) {
                activities.get(i).finish();
            }
        }
        // Passing the list to its own removeAll empties it, so a second call returns early.
        activities.removeAll(activities);
    }

    /**
     * Builds the "type_level_editor_color" value for the extra Bundle. Example:
     * formatExtDate("gold", 3, null, 5) returns "nomal_3__5", because an unknown type becomes
     * NOMAL_USER and an empty editor leaves its segment blank.
     */
    public static String formatExtDate(String userType, int level, String editor, int levelColor) {
        if (!VIP_USER.equals(userType) && !NOMAL_USER.equals(userType)) {
            userType = NOMAL_USER;
        }
        String doublePointType = "";
        if (!TextUtils.isEmpty(editor)) {
            doublePointType = editor;
        }
        return userType + "_" + level + "_" + doublePointType + "_" + levelColor;
    }

    public void setOnClickListener(OnClickListener listener) {
        // Stored in a static field, so the most recent listener replaces any earlier one for all
        // callers.
        BeldelinReview.listener = listener;
    }
    public interface OnClickListener {
        void onComplete(int clickType, String itemId, String extra);

    }
}
