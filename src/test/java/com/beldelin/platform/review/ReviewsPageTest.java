/*
 * Checks ReviewsActivity, the item's review page that the host opens through startReviewsPage,
 * using the local review service and Robolectric. The page has two BaseFragment tabs: a new tab,
 * newest first, and HotReviewsFragment, ordered by likes. In both, pinned reviews come first, and
 * the tabs switch by a tap on the bar or by a swipe of the pager. The tests cover pull-down reload
 * and paging, sending reviews and replies, likes, the long-press sheet, row badges and text
 * folding, taps on avatar and name reported to the host, closing every screen, and loading a round
 * avatar from icon_url.
 */
package com.beldelin.platform.review;

import static com.beldelin.platform.review.ReviewStand.add;
import static com.beldelin.platform.review.ReviewStand.await;
import static com.beldelin.platform.review.ReviewStand.post;
import static com.beldelin.platform.review.ReviewStand.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.fragment.HotReviewsFragment;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.review.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewsPageTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own item id and sees only
     * its own reviews.
     */
    private final String item = "page-" + System.nanoTime();

    @Before
    public void setUp() {
        ReviewStand.url();
        // Each test starts with an empty ext Bundle and the my-reviews button shown. Two tests
        // below change both of these.
        BeldelinReview.getInstance("Alice", "u1", "", new Bundle()).hideMyReviews(false);
    }

    /** Opens the page as the host does: startReviewsPage, then the activity it starts. */
    private ReviewsActivity open() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeldelinReview.getInstance("Alice", "u1", "").startReviewsPage(host, item);
        // startReviewsPage starts the activity after an asynchronous step, so the started intent
        // is awaited.
        Intent started = await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(ReviewsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ReviewsActivity.class, started).setup().get();
    }

    /**
     * Picks the HotReviewsFragment tab when hot is true, otherwise the other BaseFragment, the new
     * tab. It throws if neither is attached.
     */
    private static BaseFragment tab(ReviewsActivity page, boolean hot) {
        for (Object f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && (f instanceof HotReviewsFragment) == hot) {
                return (BaseFragment) f;
            }
        }
        throw new AssertionError("no tab");
    }

    private static BaseFragment loaded(ReviewsActivity page, int rows) throws Exception {
        final BaseFragment f = tab(page, false);
        // Rows arrive from a network thread, so this waits until the new tab holds exactly rows
        // items.
        await(() -> f.mListItems.size() == rows);
        return f;
    }

    /** The list row showing data row i (list position i + 1). */
    private static View row(BaseFragment f, int i) {
        // Idling first lets the list lay out its rows. getChildAt counts from the first visible
        // position, so the index is shifted by it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = f.mPullRefreshListView.getRefreshableView();
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    private static List<String> texts(List<ReviewBean> ls) {
        List<String> out = new ArrayList<String>();
        for (ReviewBean r : ls) {
            out.add(r.getReplyText());
        }
        return out;
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }

    @Test
    public void startPageListsPinnedFirstTopTabByLikesAndTabsFollowPager() throws Exception {
        String bob = token("u2", "Bob");
        String first = add(bob, item, "first", "0");
        String second = add(bob, item, "second", "0");
        add(bob, item, "third", "0");
        // "first" is pinned and "second" gets one like, which separates the two tabs' orders.
        post("settop", "reply_id", first);
        post("setlike", "token", bob, "reply_id", second, "islike", "1");

        ReviewsActivity page = open();
        BaseFragment newTab = loaded(page, 3);
        final BaseFragment hotTab = tab(page, true);
        await(() -> hotTab.mListItems.size() == 3);
        // The new tab shows the pinned row, then the rest newest first: first, third, second. The
        // hot tab shows the pinned row, then by likes, so second with one like comes before third
        // with none.
        assertEquals("[first, third, second]", texts(newTab.mListItems).toString());
        assertTrue(newTab.mListItems.get(0).isTop);
        assertEquals(View.VISIBLE, row(newTab, 0).findViewById(R.id.top_ll).getVisibility());
        // Unpinned rows hide top_ll as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(newTab, 1).findViewById(R.id.top_ll).getVisibility());
        assertEquals("[first, second, third]", texts(hotTab.mListItems).toString());

        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.bar);
        assertEquals("Top reviews", ((TextView) bar.getChildAt(1)).getText().toString());
        // Tapping the second bar item switches the pager to page 1, and the selected state moves
        // to that item.
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bar.getChildAt(1).isSelected() && !bar.getChildAt(0).isSelected());

        pager.beginFakeDrag();
        // Dragging right by 80% of the width turns back to page 0. The bar's selected state
        // follows the pager, not only taps.
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(bar.getChildAt(0).isSelected() && !bar.getChildAt(1).isSelected());
    }

    @Test
    public void pullDownReloadsAndLastRowLoadsNextPageUntilNoMore() throws Exception {
        String bob = token("u2", "Bob");
        for (int i = 1; i <= 12; i++) {
            add(bob, item, "r" + i, "0");
        }
        ReviewsActivity page = open();
        final BaseFragment f = loaded(page, 10);
        // Twelve reviews at 10 per page give totalPage 2.
        await(() -> f.totalPage == 2);
        // This review is added after the first load, so only a reload can show it.
        add(bob, item, "fresh", "0");

        View plv = f.mPullRefreshListView;
        long t = SystemClock.uptimeMillis();
        // A touch going down at y 10 and moving to y 300 is a pull-down, which reloads page one:
        // "fresh" comes first and the page still holds 10 rows.
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        await(() -> "fresh".equals(f.mListItems.get(0).getReplyText()));
        assertEquals(10, f.mListItems.size());

        ListView lv = f.mPullRefreshListView.getRefreshableView();
        // With 13 reviews, page one is fresh and r12 to r4. Page two adds r3, r2 and r1, so the
        // list reaches 13 and r1 is at index 12.
        assertEquals(1, ReviewStand.loadsForLastRowShownTwice(lv, 10));
        await(() -> f.mListItems.size() == 13);
        assertEquals("r1", f.mListItems.get(12).getReplyText());
        // Loading a page that exists shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        lv.setSelection(13);
        // With both pages loaded, showing row 13 again only toasts "The last review", and the list
        // stays at 13.
        await(() -> "The last review".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, f.mListItems.size());
    }

    @Test
    public void sendPostsNewReviewButEmptyTextSendsNothing() throws Exception {
        ReviewsActivity page = open();
        loaded(page, 0);
        TextView edit = (TextView) page.findViewById(R.id.edit_et);
        // Tapping send with empty text sends nothing. Later there is only one toast in total, and
        // the service holds one review.
        click(page, R.id.send_btn);
        edit.setText("hello all");
        click(page, R.id.send_btn);
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("Your review is up.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // A successful send clears the input field.
        assertEquals("", edit.getText().toString());
        assertEquals("hello all", post("getlist", "item_id", item).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("reply_text"));
        assertEquals(1, post("getlistcount", "item_id", item).getJSONObject("data").getInt("total"));
        // A new top-level review does not open the detail page, unlike a reply.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void tapReviewSetsHintThenSendRepliesAndOpensDetail() throws Exception {
        String id = add(token("u2", "Bob"), item, "hi", "0");
        ReviewsActivity page = open();
        BaseFragment f = loaded(page, 1);
        TextView edit = (TextView) page.findViewById(R.id.edit_et);
        ListView lv = f.mPullRefreshListView.getRefreshableView();
        // Tapping the row sets the hint to the author. The hint is then cleared to show that
        // tapping the content text sets it again by itself.
        lv.performItemClick(row(f, 0), 1, 1);
        assertEquals("@Bob:", edit.getHint().toString());
        edit.setHint("");
        ((ExpandTextView) row(f, 0).findViewById(R.id.content_tv)).contentText.performClick();
        assertEquals("@Bob:", edit.getHint().toString());

        edit.setText("hi back");
        click(page, R.id.send_btn);
        // Sending while the hint names Bob posts a reply under "hi". The detail page then opens
        // for that parent review.
        Intent detail = await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(ReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, ((ReviewBean) detail.getSerializableExtra("review_data")).getReplyId());
        assertEquals("Your review is up.", ShadowToast.getTextOfLatestToast());
        assertEquals("hi back", post("getlist", "item_id", item, "parent_id", id).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("reply_text"));
    }

    @Test
    public void likeAndUnlikeChangeCountAndIconNeverBelowZero() throws Exception {
        String bob = token("u2", "Bob");
        String id = add(bob, item, "like me", "0");
        post("setlike", "token", bob, "reply_id", id, "islike", "1");
        ReviewsActivity page = open();
        final BaseFragment f = loaded(page, 1);
        final ReviewBean r = f.mListItems.get(0);
        final TextView count = (TextView) row(f, 0).findViewById(R.id.praiseCount_tv);
        assertEquals("1", count.getText().toString());

        // Liking raises the count from 1 to 2, switches the icon to the pressed drawable, and the
        // service stores 2.
        row(f, 0).findViewById(R.id.praise_rl).performClick();
        await(() -> "2".equals(count.getText().toString()));
        assertEquals(R.drawable.ic_common_praise_highlighted_like_pressed, praiseIcon(f));
        assertEquals(2, post("getlist", "item_id", item).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getInt("like"));

        r.setLikeAmount(0); // a stale count: unliking must not go below 0
        row(f, 0).findViewById(R.id.praise_rl).performClick();
        // Unliking from a count of 0 shows 0, not −1. The count view is hidden and the icon goes
        // back to the normal drawable.
        await(() -> !r.isUserLike());
        assertEquals("0", count.getText().toString());
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(R.drawable.ic_common_praise_highlighted_like_normal, praiseIcon(f));
    }

    private static int praiseIcon(BaseFragment f) {
        // getCreatedFromResId shows which drawable resource the icon was inflated from.
        return shadowOf(((ImageView) row(f, 0).findViewById(R.id.praise_iv)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void longPressOwnReviewDeletesAfterConfirmAndOthersOfferReport() throws Exception {
        add(token("u2", "Bob"), item, "theirs", "0");
        add(token("u1", "Alice"), item, "mine", "0");
        ReviewsActivity page = open();
        final BaseFragment f = loaded(page, 2);

        ((ExpandTextView) row(f, 0).findViewById(R.id.content_tv)).contentText.performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.delete_tv).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.report_tv).getVisibility());
        sheet.findViewById(R.id.delete_tv).performClick();
        assertFalse(sheet.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> f.mListItems.size() == 1);
        assertEquals("theirs", f.mListItems.get(0).getReplyText());
        // After the confirmed delete, only Bob's review remains on the page and in the service
        // total.
        assertEquals(1, post("getlistcount", "item_id", item).getJSONObject("data").getInt("total"));

        ListView lv = f.mPullRefreshListView.getRefreshableView();
        // The long-click listener is called directly for Bob's row. Its sheet hides delete, and
        // report passes that review to ReportActivity.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(f, 0), 1, 1);
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_tv).getVisibility());
        sheet.findViewById(R.id.report_tv).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("theirs", ((ReviewBean) report.getSerializableExtra("review_data")).getReplyText());
    }

    @Test
    public void rowShowsBadgesAndLongTextToggleAndTellsHostOfTaps() throws Exception {
        add(token("u2", "Bob"), item, "plain", "0");
        // A six-line text is folded to 4 lines and shows a "more" toggle. A one-line review shows
        // no toggle.
        add(token("u1", "Alice"), item, "l1\nl2\nl3\nl4\nl5\nl6", "0");
        Bundle exts = new Bundle(); // the host's ext reaches the rows through the SDK's init
        // This gives "vip_3_Editor_2". The row of the signed-in user, Alice, is newest and so
        // first, and it shows the vip badge, "Lv.3", and "Editor" on the ping_ed_2 background.
        // Bob's row hides all three.
        exts.putString(BeldelinReview.EXT, BeldelinReview.formatExtDate("vip", 3, "Editor", 2));
        BeldelinReview.getInstance("Alice", "u1", "", exts);
        BaseFragment f = loaded(open(), 2);

        View mine = row(f, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.vip_tv).getVisibility());
        assertEquals("Lv.3", ((TextView) mine.findViewById(R.id.level_tv)).getText().toString());
        TextView editor = (TextView) mine.findViewById(R.id.editor_tv);
        assertEquals("Editor", editor.getText().toString());
        assertEquals(R.drawable.ping_ed_2, shadowOf(editor.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, row(f, 1).findViewById(R.id.vip_tv).getVisibility());
        assertEquals(View.GONE, row(f, 1).findViewById(R.id.level_tv).getVisibility());
        assertEquals(View.GONE, row(f, 1).findViewById(R.id.editor_tv).getVisibility());

        ExpandTextView content = (ExpandTextView) mine.findViewById(R.id.content_tv);
        TextView toggle = (TextView) content.getChildAt(1);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("more", toggle.getText().toString());
        assertEquals(4, content.contentText.getMaxLines());
        assertEquals(View.GONE, ((ViewGroup) row(f, 1).findViewById(R.id.content_tv)).getChildAt(1).getVisibility());
        // The toggle unfolds the text to all 6 lines, and its label becomes "close".
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", toggle.getText().toString());
        assertEquals(6, content.contentText.getLineCount());

        final List<String> taps = new ArrayList<String>();
        // The host listener gets type 1001 for the avatar and 1002 for the name, each with the uid
        // as extra. It is set back to null afterwards.
        BeldelinReview.getInstance("Alice", "u1", "").setOnClickListener((type, name, extra) -> taps.add(type + " " + extra));
        mine.findViewById(R.id.pic_iv).performClick();
        mine.findViewById(R.id.userName_tv).performClick();
        assertEquals("[1001 u1, 1002 u1]", taps.toString());
        BeldelinReview.getInstance("Alice", "u1", "").setOnClickListener(null);
    }

    @Test
    public void myReviewsButtonHidesOnRequestAndFinishClosesEveryScreen() throws Exception {
        ReviewsActivity page = open();
        click(page, R.id.goMyReviews_btn);
        Intent mine = shadowOf(page).getNextStartedActivity();
        assertEquals(MyReviewsActivity.class.getName(), mine.getComponent().getClassName());
        MyReviewsActivity my = Robolectric.buildActivity(MyReviewsActivity.class, mine).setup().get();
        // finish closes every open review screen, both the list page and my reviews.
        BeldelinReview.finish();
        assertTrue(page.isFinishing() && my.isFinishing());

        // Hiding takes effect on the next page opened, which shows no my-reviews button.
        BeldelinReview.getInstance("Alice", "u1", "").hideMyReviews(true);
        assertEquals(View.GONE, open().findViewById(R.id.goMyReviews_btn).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarLoadsFromIconUrlRoundWithBorder() throws Exception {
        // A 40 by 40 red PNG is written to a temp file, and its file URI becomes Bob's icon_url
        // through init.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        FileOutputStream out = new FileOutputStream(png);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String bob = post("init", "uid", "u2", "uname", "Bob", "icon_url", png.toURI().toString()).getString("data");
        add(bob, item, "hello", "0");

        final BaseFragment f = loaded(open(), 1);
        final ImageView pic = (ImageView) row(f, 0).findViewById(R.id.pic_iv);
        // the default picture is a bitmap too: wait for another one
        final Bitmap plain = ((BitmapDrawable) pic.getResources().getDrawable(R.drawable.defult_pic)).getBitmap();
        // Each pass calls row to idle the looper. It waits until the avatar is a bitmap other than
        // the default picture.
        Bitmap round = await(() -> {
            row(f, 0);
            Bitmap shown = pic.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) pic.getDrawable()).getBitmap() : null;
            return shown == null || shown.sameAs(plain) ? null : shown;
        });
        // The centre stays red. The corner is transparent because the image is cut round, and the
        // pixel one below the top centre is the white border.
        int c = round.getWidth() / 2;
        assertEquals(Color.RED, round.getPixel(c, c));
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.WHITE, round.getPixel(c, 1));
    }
}
