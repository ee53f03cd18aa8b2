/*
 * Runs the BeldelinReview facade and the BeldelinReviewHttp client against the local review
 * service that ReviewStand starts and points the app's meta-data at. Each test seeds data with
 * ReviewStand's token and add helpers under an item id built from System.nanoTime, so tests
 * sharing the one service never see each other's reviews. SDK calls get a callback that stores its
 * arguments in got. Answers that arrive through the main looper are read with result(), which
 * waits and then clears got. getReviewsList answers are read straight after the call, with no
 * waiting.
 */
package com.beldelin.platform.review;

import static com.beldelin.platform.review.ReviewStand.add;
import static com.beldelin.platform.review.ReviewStand.await;
import static com.beldelin.platform.review.ReviewStand.post;
import static com.beldelin.platform.review.ReviewStand.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BeldelinReviewTest {
    /**
     * Holds the arguments of the latest callback as one array. It stays null until a callback
     * runs, which is what await in result() polls for.
     */
    private final AtomicReference<Object[]> got = new AtomicReference<>();
    private Activity host;

    @Before
    public void setUp() {
        // Sets the service URL, appid and appkey in the application meta-data again before every
        // test, so each test's application starts with them.
        ReviewStand.url();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Object[] result() throws Exception {
        // Idles the main looper until a callback has filled got. Clearing it afterwards keeps the
        // next result() call from returning this same answer.
        Object[] r = await(got::get);
        got.set(null);
        return r;
    }

    @Test
    public void countsReviewsAndUnreadRepliesUntilRead() throws Exception {
        String item = "x-" + System.nanoTime();
        String me = token("me9", "Me"), bob = token("bob9", "Bob");
        // The id of "mine" is the parent for the three replies below. Two of those replies are
        // Bob's and one is the user's own.
        String mine = add(me, item, "mine", "0");
        add(bob, item, "bob's", "0");
        add(bob, item, "re 1", mine);
        add(bob, item, "re 2", mine);
        add(me, item, "my own reply", mine);
        BeldelinReview review = BeldelinReview.getInstance("Me", "me9", "");

        // Only the two top-level reviews, "mine" and "bob's", are counted, so the total is 2; the
        // three replies are not part of it.
        review.getReviewsAmount(host, item, (code, res) -> got.set(new Object[] {code, res}));
        assertArrayEquals(new Object[] {0, 2}, result());
        // Of the three replies to "mine", only Bob's two count as new. The user's own reply is
        // left out, which gives 2.
        review.getNewMessageAmount(host, item, (code, it, res) -> got.set(new Object[] {code, it, res}));
        assertArrayEquals(new Object[] {0, item, 2}, result());
        // After readMessages succeeds with code 0, the same query reports 0 new messages, so read
        // state is kept per user and item.
        review.readMessages(host, item, (code, res) -> got.set(new Object[] {code, res}));
        assertEquals(0, result()[0]);
        review.getNewMessageAmount(host, item, (code, it, res) -> got.set(new Object[] {code, it, res}));
        assertArrayEquals(new Object[] {0, item, 0}, result());
    }

    @Test
    public void setLangAndFormatExtDateRules() {
        BeldelinReview review = BeldelinReview.getInstance("Me", "me10", "");
        // "tw" and "en" are accepted. "xx" is ignored, and the previous value "tw" stays in
        // UserInfo.language.
        review.setLang("tw");
        assertEquals("tw", UserInfo.language);
        review.setLang("xx");
        assertEquals("tw", UserInfo.language);
        review.setLang("en");
        assertEquals("en", UserInfo.language);

        // The fields are joined with underscores, so a null editor leaves an empty field: vip, 3,
        // null, 5 gives "vip_3__5". Any type other than "vip" is written as "nomal", so gold, 1,
        // "ed", 2 gives "nomal_1_ed_2".
        assertEquals("vip_3__5", BeldelinReview.formatExtDate("vip", 3, null, 5));
        assertEquals("nomal_1_ed_2", BeldelinReview.formatExtDate("gold", 1, "ed", 2));
    }

    @Test
    public void listTakesPinnedOutAndDecodesChildren() throws Exception {
        String item = "x-" + System.nanoTime();
        String bob = token("bob9", "Bob"), me = token("me9", "Me");
        String a = add(bob, item, "a", "0");
        String b = add(bob, item, "b", "0");
        add(bob, item, "c", "0");
        add(me, item, "r1", a);
        add(me, item, "r2", a);
        add(me, item, "r3", a);
        // Pins b, so b should come back in the separate top list and not in the main one.
        post("settop", "reply_id", b);

        // The callback is read right after this call returns, without waiting on the looper.
        BeldelinReviewHttp.getInstance(host).getReviewsList(item, "new", "0", "1", "10",
                (code, ls, top) -> got.set(new Object[] {code, ls, top}));
        Object[] r = got.get();
        assertEquals(0, r[0]);
        List<ReviewBean> ls = (List<ReviewBean>) r[1], top = (List<ReviewBean>) r[2];
        // With pinned b taken out, the main list holds c and a, newest first.
        assertEquals(2, ls.size());
        assertEquals("c", ls.get(0).getReplyText());
        assertFalse(ls.get(0).isTop);
        ReviewBean ra = ls.get(1);
        assertEquals("a", ra.getReplyText());
        assertEquals(1, top.size());
        assertEquals(b, top.get(0).getReplyId());
        assertTrue(top.get(0).isTop);

        // The children amount counts all three replies of a, but the embedded list carries only
        // the first two, oldest first: r1, then r2, whose parent id is a.
        assertEquals(3, ra.getChildrenAmount());
        assertEquals(2, ra.getChildrenLs().size());
        assertEquals("r1", ra.getChildrenLs().get(0).getReplyText());
        assertEquals(a, ra.getChildrenLs().get(1).getParentId());
    }

    @Test
    public void refusedRequestsReachCallbackWithServerCode() throws Exception {
        String item = "x-" + System.nanoTime();
        // An empty uid makes the service refuse the calls below. The code and message it returns
        // reach each callback unchanged.
        BeldelinReview review = BeldelinReview.getInstance("Nobody", "", "");
        // init with an empty Bundle gets code 1 and the text "uid is empty".
        BeldelinReviewHttp.getInstance(host).init(new Bundle(), (code, res) -> got.set(new Object[] {code, res}));
        assertArrayEquals(new Object[] {1, "uid is empty"}, result());
        review.getNewMessageAmount(host, item, (code, it, res) -> got.set(new Object[] {code, it, res}));
        assertArrayEquals(new Object[] {2, item, "invalid token"}, result());
        BeldelinReviewHttp.getInstance(host).getReviewsList(item, "new", "404", "1", "10",
                (code, ls, top) -> got.set(new Object[] {code, ls, top}));
        // A refused getReviewsList passes code 3 with null for both lists.
        assertArrayEquals(new Object[] {3, null, null}, got.get());

        // Binds an ephemeral loopback port and closes it at once, which gives a port number with
        // nothing listening on it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // Pointing the review URL meta-data at that port makes the connection fail. The callback
        // then gets -1 and a null list instead of a server code.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData
                .putString("Beldelin.review.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        BeldelinReviewHttp.getInstance(host).myReviewsList("10", "1", "0", (code, ls) -> got.set(new Object[] {code, ls}));
        assertArrayEquals(new Object[] {-1, null}, got.get());
    }

    @Test
    public void metadataAbsentIsEmptyAndDeviceUuidIsKept() {
        Context app = RuntimeEnvironment.getApplication();
        // A missing meta-data key comes back as an empty string, not null.
        assertEquals("", Utils.getMetadata(app, "Beldelin.absent"));
        String id = Utils.getDeviceUuid(app);
        assertFalse(id.isEmpty());
        // A second call returns the same id, so the first generated UUID is stored and reused.
        assertEquals(id, Utils.getDeviceUuid(app));
    }
}
