/*
 * Checks MyReviewsActivity, the signed-in user's own reviews, which opens through the host call
 * showMyReviewsPage. Alice is seeded with ten top-level reviews and two replies to Bob's reviews,
 * and one of those reviews Bob has already deleted. The test checks paging by 10, that showing the
 * last row twice starts only one load, and the no-more toast. It then checks what each row's sheet
 * does. The delete_tv item opens the detail page for the reply's parent, or for the review itself
 * when it has no parent. If the parent is gone it shows an error toast instead. The detail_tv item
 * asks before deleting.
 */
package com.beldelin.platform.review;

import static com.beldelin.platform.review.ReviewStand.add;
import static com.beldelin.platform.review.ReviewStand.await;
import static com.beldelin.platform.review.ReviewStand.post;
import static com.beldelin.platform.review.ReviewStand.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.review.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyReviewsTest {
    /**
     * Toast texts come from LanguageConf for UserInfo.language as it is when the test class is
     * created.
     */
    private final LanguageConf lang = LanguageConf.getInstance(UserInfo.language);
    private MyReviewsActivity page;

    @Before
    public void setUp() {
        ReviewStand.url();
    }

    /** Taps the row with this text and returns the sheet it opens. */
    private Dialog tap(String text) {
        // The list view shows data row i at position i + 1, so the click targets i + 1.
        for (int i = 0; i < page.mListItems.size(); i++) {
            if (text.equals(page.mListItems.get(i).getReplyText())) {
                page.mPullRefreshListView.getRefreshableView().performItemClick(null, i + 1, i + 1);
            }
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        // report_tv is hidden on every sheet this page opens, since each row here is the user's
        // own.
        assertEquals(View.GONE, sheet.findViewById(R.id.report_tv).getVisibility());
        return sheet;
    }

    @Test
    public void myReviewsPageSheetDetailsAndDelete() throws Exception {
        String item = "my-" + System.nanoTime();
        String alice = token("u1", "Alice"), bob = token("u2", "Bob");
        String theirs = add(bob, item, "theirs", "0"), gone = add(bob, item, "gone", "0");
        add(alice, item, "re theirs", theirs);
        add(alice, item, "re gone", gone);
        // Bob deletes "gone" after Alice has replied to it, so "re gone" is left with a missing
        // parent.
        post("delete", "token", bob, "reply_id", gone);
        for (int i = 0; i < 10; i++) {
            add(alice, item, "m" + i, "0");
        }

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeldelinReview.getInstance("Alice", "u1", "").showMyReviewsPage(host, item);
        Intent started = await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(MyReviewsActivity.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(MyReviewsActivity.class, started).setup().get();
        // The first page holds 10 of Alice's 12 rows, newest first, so "m9" comes first.
        await(() -> page.mListItems.size() == 10);
        assertEquals("m9", page.mListItems.get(0).getReplyText());
        ListView lv = page.mPullRefreshListView.getRefreshableView();
        // Showing row 10, scrolling away, then showing it again while the first load is held must
        // queue exactly one load.
        assertEquals(1, ReviewStand.loadsForLastRowShownTwice(lv, 10));
        // The second page adds the two replies, which gives 10 + 2 = 12 rows.
        await(() -> page.mListItems.size() == 12);
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 12 is the last one, and no pages remain, so showing it again only toasts
        // noMoreReviews.
        lv.setSelection(12);
        await(() -> ShadowToast.showedToast(lang.noMoreReviews()));

        // The parent of "re gone" is deleted, so an error toast appears and no activity is
        // started.
        tap("re gone").findViewById(R.id.delete_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lang.checkDetailErr(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        tap("re theirs").findViewById(R.id.delete_tv).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is given the parent review "theirs", not Alice's reply to it.
        ReviewBean parent = (ReviewBean) detail.getSerializableExtra("review_data");
        assertEquals(theirs, parent.getReplyId());
        assertEquals("theirs", parent.getReplyText());

        tap("m1").findViewById(R.id.delete_tv).performClick();
        // "m1" has no parent, so the detail page is given the review itself.
        assertEquals("m1", ((ReviewBean) shadowOf(page).getNextStartedActivity().getSerializableExtra("review_data")).getReplyText());

        // Confirming the dialog deletes "m0". The page and the service's "message" list both drop
        // from 12 to 11.
        tap("m0").findViewById(R.id.detail_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast(lang.deleteSuccess()));
        assertEquals(11, page.mListItems.size());
        assertEquals(11, post("message", "token", alice, "isreply", "0", "item_id", item, "pagesize", "20")
                .getJSONObject("data").getJSONArray("list").length());
    }
}
