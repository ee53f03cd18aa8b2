/*
 * Checks ReportActivity with a review of Bob's as getReviewsList decodes it, while Alice is signed
 * in. The screen size is fixed so the reason buttons have real positions to compare. A report
 * needs a detail text and then one reason; when the service accepts it, a toast shows and the page
 * finishes. A report on a review Bob has already deleted toasts reportFailed and leaves the page
 * open.
 */
package com.beldelin.platform.review;

import static com.beldelin.platform.review.ReviewStand.add;
import static com.beldelin.platform.review.ReviewStand.await;
import static com.beldelin.platform.review.ReviewStand.post;
import static com.beldelin.platform.review.ReviewStand.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.review.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class ReportTest {
    private final LanguageConf lang = LanguageConf.getInstance(UserInfo.language);
    private Activity host;

    @Before
    public void setUp() {
        ReviewStand.url();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A review of Bob's as the SDK decodes it, with Alice signed in through the host's call. */
    private ReviewBean bobsReview(String item) throws Exception {
        add(token("u2", "Bob"), item, "rude words", "0");
        // startReviewsPage signs Alice in. Waiting for the started activity makes sure that step
        // has finished before the list is fetched.
        BeldelinReview.getInstance("Alice", "u1", "").startReviewsPage(host, item);
        await(() -> shadowOf(host).getNextStartedActivity());
        final ReviewBean[] got = new ReviewBean[1];
        // The callback runs before the call returns, so got[0] is already set when it is read.
        BeldelinReviewHttp.getInstance(host).getReviewsList(item, "new", "0", "1", "10", (c, ls, top) -> got[0] = ls.get(0));
        return got[0];
    }

    private ReportActivity open(ReviewBean review) {
        return Robolectric.buildActivity(ReportActivity.class,
                new Intent(host, ReportActivity.class).putExtra("review_data", review)).setup().get();
    }

    private String submit(Activity page) {
        page.findViewById(R.id.report_btn).performClick();
        // Idling the main looper lets the click's toast post before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void reportNeedsDetailAndOneReasonThenSendsAndCloses() throws Exception {
        ReportActivity page = open(bobsReview("rep-" + System.nanoTime()));
        RadioButton rb1 = page.findViewById(R.id.report_rb1);
        RadioButton rb2 = page.findViewById(R.id.report_rb2);
        RadioButton rb3 = page.findViewById(R.id.report_rb3);
        // rb1 and rb2 share one row and rb3 starts the next row, in rb1's column.
        assertEquals(rb1.getTop(), rb2.getTop());
        assertTrue(rb3.getTop() > rb2.getTop());
        assertEquals(rb1.getLeft(), rb3.getLeft());

        // The detail text is checked first. Its toast shows even though no reason is chosen yet.
        assertEquals(lang.noticeNoDetailReason(), submit(page));
        ((EditText) page.findViewById(R.id.reportMsg_et)).setText("spam");
        assertEquals(lang.noticeNoChoiceReason(), submit(page));

        // The three buttons act as one group across rows, so checking rb3 unchecks rb1.
        rb1.performClick();
        rb3.performClick();
        assertFalse(rb1.isChecked());
        assertTrue(rb3.isChecked());
        submit(page);
        // The report goes out on a network thread, so the success toast is awaited, not read at
        // once.
        await(() -> lang.reportSuccess().equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedReportKeepsTheScreenOpen() throws Exception {
        ReviewBean gone = bobsReview("rep-" + System.nanoTime());
        // Deleting the review before the page opens makes the service refuse the report.
        post("delete", "token", token("u2", "Bob"), "reply_id", gone.getReplyId());
        ReportActivity page = open(gone);
        ((EditText) page.findViewById(R.id.reportMsg_et)).setText("spam");
        page.findViewById(R.id.report_rb2).performClick();
        submit(page);
        await(() -> lang.reportFailed().equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
    }
}
