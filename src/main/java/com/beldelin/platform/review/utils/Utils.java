/*
 * Holds helpers shared by the review code. There is a meta-data reader that returns "" when a key
 * is missing, a per-install id stored in SharedPreferences, debug logging that is switched by
 * UserInfo.ENABLE_LOG, and a toast helper that posts to the main thread.
 */
package com.beldelin.platform.review.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.beldelin.platform.review.UserInfo;

import java.util.UUID;

public class Utils {

	/**
	 * The application meta-data under key as a string, or "" when it is absent.
	 */
	public static String getMetadata(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// Any stored type comes back as text; a manifest integer value 5, for example, is
				// returned as "5".
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			logd("BeldelinReview", e.getMessage());
		}
		return "";
	}

	/**
	 * An id made once and kept for this install.
	 */
	public static synchronized String getDeviceUuid(Context context) {
		// Synchronized, so two threads of this process cannot each make and store a different id
		// on first use.
		SharedPreferences sp = context.getSharedPreferences("beldelin_review", Context.MODE_PRIVATE);
		String uuid = sp.getString("udid", "");
		if (uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString();
			// apply() writes to disk later, but the in-memory preferences hold the id at once, so
			// the next call returns it. Clearing the app's data makes a new id.
			sp.edit().putString("udid", uuid).apply();
		}
		return uuid;
	}

	public static void logd(String tag, String msg) {
		if (UserInfo.ENABLE_LOG) {
			// String.valueOf turns a null message into "null" before it reaches Log.d.
			Log.d(tag, String.valueOf(msg));
		}
	}

	// 网络线程也会调用，所以提示放到主线程
	public static void showMessage(final Context context, final String text) {
		// Always posts, even from the main thread, so the toast appears after the current
		// main-thread work finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
