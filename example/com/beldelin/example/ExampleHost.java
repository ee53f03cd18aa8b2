/*
 * Runs the review SDK end to end under Robolectric against a local ReviewService. It starts the
 * service, writes the review meta-data into the app's package info, and posts two reviews for
 * item-1 directly through HttpUtils. It then asks BeldelinReview to open the reviews page for that
 * item. The page is opened from work that must be run by pumping the main looper, so the test
 * idles the looper in loops: first until an intent has been started, then until the page's first
 * fragment holds rows, which it prints.
 */
package com.beldelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.utils.HttpUtils;
import com.beldelin.review.stub.ReviewService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * An example host app: it points the review SDK at the review-service stand-in and opens the
 * reviews page for one item. Run: mvn test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ReviewService service = new ReviewService();
        // The service must be running before service.url() is read for the meta-data and the
        // seeding requests below.
        service.start(0);

        // The host app's meta-data, set at run time instead of in its manifest.
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("Beldelin.review.url", service.url());
        meta.putString("Beldelin.review.appid", "example-app");
        meta.putString("Beldelin.review.appkey", "example-key");
        // Robolectric's shadow package manager holds the package info that getApplicationInfo
        // returns, so replacing its metaData here lets meta-data lookups such as Utils.getMetadata
        // find these three keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        // Another player has reviewed the item already.
        String token = send(service, "init", "uid", "player2", "uname", "Player Two").getString("data");
        send(service, "add", "token", token, "item_id", "item-1", "reply_text", "Great level design", "reply_id", "0");
        send(service, "add", "token", token, "item_id", "item-1", "reply_text", "Too hard at the end", "reply_id", "0");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeldelinReview.getInstance("Player One", "player1", "").startReviewsPage(host, "item-1");
        Intent started = null;
        // Each round runs the tasks queued on the main looper, then sleeps 10 ms so other threads
        // can progress; the loop ends once the host has started an activity.
        while (started == null) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
            Thread.sleep(10);
        }
        System.out.println("Opened: " + started.getComponent().getClassName());

        // Building the page from the captured intent hands it that intent's extras, as a real
        // start would.
        ReviewsActivity page = Robolectric.buildActivity(ReviewsActivity.class, started).setup().get();
        // The cast assumes the first attached fragment is the list page; any other fragment type
        // throws ClassCastException here.
        BaseFragment list = (BaseFragment) page.getSupportFragmentManager().getFragments().get(0);
        // Waits at most 500 rounds of 10 ms, about five seconds, for rows; if none arrive the loop
        // below prints nothing.
        for (int i = 0; i < 500 && list.mListItems.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (ReviewBean row : list.mListItems) {
            System.out.println("Row: " + row.getUserName() + ": " + row.getReplyText() + " (" + row.getTime() + ")");
        }
        service.stop();
    }

    /**
     * Pairs the varargs as key, value and POSTs them to url?act=review.<act>. For example, send(s,
     * "init", "uid", "p2") posts uid=p2 to ...?act=review.init. An odd argument count throws
     * ArrayIndexOutOfBoundsException, and the reply must parse as a JSON object.
     */
    private static JSONObject send(ReviewService service, String act, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(HttpUtils.submitPostData(service.url() + "?act=review." + act, params, "utf-8"));
    }
}
