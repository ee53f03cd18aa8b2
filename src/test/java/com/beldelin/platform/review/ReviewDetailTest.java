/*
 * Checks ReviewDetailActivity, which shows one root review and its replies. setUp seeds Alice's
 * root, her reply "mine", then ten replies from Bob. It opens the page with the root as
 * getReviewsList decodes it and waits for 12 list rows. The tests cover paging the replies, how
 * the reply text depends on the tapped row, the long-press sheet's report and delete items, and
 * that deleting the root closes the page.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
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
public class ReviewDetailTest {
    private final LanguageConf lang = LanguageConf.getInstance(UserInfo.language);
    private String item, root;
    private ReviewDetailActivity page;
    private ListView lv;

    @Before
    public void setUp() throws Exception {
        ReviewStand.url();
        item = "det-" + System.nanoTime();
        String alice = token("u1", "Alice"), bob = token("u2", "Bob");
        // All eleven replies use root as their parent. Replies come newest first, so "mine", added
        // first, lands on the second page.
        root = add(alice, item, "root", "0");
        add(alice, item, "mine", root);
        for (int i = 0; i < 10; i++) {
            add(bob, item, "b" + i, root);
        }
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeldelinReview.getInstance("Alice", "u1", "").startReviewsPage(host, item);
        await(() -> shadowOf(host).getNextStartedActivity());
        final ReviewBean[] got = new ReviewBean[1];
        BeldelinReviewHttp.getInstance(host).getReviewsList(item, "new", "0", "1", "10", (c, ls, top) -> got[0] = ls.get(0));
        page = Robolectric.buildActivity(ReviewDetailActivity.class,
                new Intent(host, ReviewDetailActivity.class).putExtra("review_data", got[0])).setup().get();
        lv = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        await(() -> lv.getCount() == 12); // header, root, first 10 replies
    }

    private ReviewBean row(int i) {
        // Position 0 is the header, so data row i is at i + 1, and row 0 is the root.
        return (ReviewBean) lv.getItemAtPosition(i + 1);
    }

    /** Long press on row i, then tap the sheet's item with the given id. */
    private void sheet(int i, int id) {
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, i + 1, i + 1)); // consumed: no tap follows
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Each sheet shows only the item asked for: Alice's own rows offer delete and hide report,
        // and Bob's rows do the reverse.
        assertEquals(View.GONE, sheet.findViewById(id == R.id.delete_tv ? R.id.report_tv : R.id.delete_tv).getVisibility());
        sheet.findViewById(id).performClick();
    }

    private void confirmDelete() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete goes through a network thread, so the success toast is awaited.
        await(() -> ShadowToast.showedToast(lang.deleteSuccess()));
    }

    private String send(String text) throws Exception {
        ((EditText) page.findViewById(R.id.edit_et)).setText(text);
        page.findViewById(R.id.send_btn).performClick();
        await(() -> ShadowToast.showedToast(lang.addReviewSuccess()));
        // Clearing toasts keeps the next send's await from matching this success toast.
        ShadowToast.reset();
        // getlist returns the replies newest first, so index 0 is the text just sent.
        return post("getlist", "item_id", item, "parent_id", root).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("reply_text");
    }

    @Test
    public void repliesPageAndReplyTextDependsOnTarget() throws Exception {
        assertEquals("root", row(0).getReplyText());
        assertEquals("b9", row(1).getReplyText());
        // Showing row 11, the last of the first page, loads page two, and "mine" becomes the
        // thirteenth row.
        lv.setSelection(11);
        await(() -> lv.getCount() == 13);
        assertEquals("mine", row(11).getReplyText());
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is left after page two, so showing the last row again only toasts noMoreReviews.
        lv.setSelection(12);
        await(() -> lang.noMoreReviews().equals(ShadowToast.getTextOfLatestToast()));

        // Tapping the root keeps the reply text as typed. Tapping one of Bob's rows sets the hint
        // "@Bob:", and that prefix is put in front of the sent text.
        lv.performItemClick(null, 1, 1);
        assertEquals("hello", send("hello"));
        lv.performItemClick(null, 3, 3);
        assertEquals("@Bob:", ((EditText) page.findViewById(R.id.edit_et)).getHint().toString());
        assertEquals("@Bob: hi", send("hi"));

        // row(1) is Bob's, so its sheet offers report, and ReportActivity is given that same
        // reply.
        sheet(1, R.id.report_tv);
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(row(1).getReplyId(), ((ReviewBean) report.getSerializableExtra("review_data")).getReplyId());
    }

    @Test
    public void deleteOwnReplyThenRootClosesPage() throws Exception {
        lv.setSelection(11);
        await(() -> lv.getCount() == 13);
        // Deleting "mine" takes the list back to 12 rows. The service then holds 11 − 1 = 10
        // replies, and the page stays open.
        sheet(11, R.id.delete_tv);
        confirmDelete();
        assertEquals(12, lv.getCount());
        assertEquals(10, post("getlist", "item_id", item, "parent_id", root).getJSONObject("data").getJSONArray("list").length());
        assertFalse(page.isFinishing());

        sheet(0, R.id.delete_tv);
        // Toasts are cleared again so that confirmDelete waits for the toast of this second
        // delete.
        ShadowToast.reset();
        confirmDelete();
        // Deleting the root finishes the page, since it has nothing left to show.
        assertTrue(page.isFinishing());
    }
}
