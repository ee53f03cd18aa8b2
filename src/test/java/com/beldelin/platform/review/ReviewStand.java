package com.beldelin.platform.review;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.beldelin.platform.review.utils.HttpUtils;
import com.beldelin.review.stub.ReviewService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test helper: the review-service stand-in, the host app's meta-data, and waiting for the SDK's threads. */
public class ReviewStand {
    private static ReviewService service;

    /** Starts the stand-in once per sandbox and points the SDK at it, as the host app's meta-data would. */
    public static String url() {
        if (service == null) {
            service = new ReviewService();
            service.start(0);
        }
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("Beldelin.review.url", service.url());
        meta.putString("Beldelin.review.appid", "app1");
        meta.putString("Beldelin.review.appkey", "key1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        return service.url();
    }

    /** One request to the stand-in, as another client would send it. */
    public static JSONObject post(String act, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(HttpUtils.submitPostData(url() + "?act=review." + act, params, "utf-8"));
    }

    public static String token(String uid, String name) throws Exception {
        return post("init", "uid", uid, "uname", name, "icon_url", "").getString("data");
    }

    public static String add(String token, String item, String text, String parent) throws Exception {
        return post("add", "token", token, "item_id", item, "reply_text", text, "reply_id", parent).getString("data");
    }

    /**
     * Scrolls to the last row, away and back while the load it started is still held, then lets
     * the held loads run; returns how many there were.
     */
    public static int loadsForLastRowShownTwice(ListView lv, int last) {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        for (int position : new int[] {last, 0, last}) {
            lv.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        return tasks.runAll();
    }

    /** Runs the main looper until check gives a non-null, non-false value; the SDK's network threads are real. */
    public static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("timed out");
        return null;
    }
}
