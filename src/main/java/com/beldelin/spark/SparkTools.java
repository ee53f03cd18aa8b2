package com.beldelin.spark;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the Spark bridge: the running activity, messages to the game, manifest
 * meta-data and app details for notifications.
 */
public class SparkTools {
    // Every message goes to this Unity game object, so the game's scene must hold one of this name.
    public static final String GAME_OBJECT = "SparkSDK";
    static final String CHANNEL_ID = "spark";

    public static SparkActivity mActivity = null;

    public static void Init(SparkActivity activity) {
        mActivity = activity;
        SparkSDK.Init(activity);
    }

    /**
     * Sends keyValues (key1, value1, key2, value2, ...) to the game as one JSON object. Values keep
     * their JSON type, and a null value is sent as null.
     */
    public static void UnitySendMessage(String name, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                json.put(String.valueOf(keyValues[i]), value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, name, json.toString());
    }

    public static boolean IsNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * @return the application meta-data value for key as text, or "" when it is absent
     */
    public static String GetPackageMetaData(String key) {
        try {
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static String GetMainActivityName(Context ctx) {
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName();
    }

    public static int GetSmallIcon(Context ctx) {
        return ctx.getApplicationInfo().icon;
    }

    public static String GetDisplayName(Context ctx) {
        return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
    }

    public static Notification BuildNotification(Context ctx, int icon, String title, String content, PendingIntent pendingIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26+ posts only on a channel. Creating a channel that exists already does nothing.
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, GetDisplayName(ctx), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        return builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();
    }
}
