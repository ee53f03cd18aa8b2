package com.beldelin.platform.review;

import static com.beldelin.platform.review.ReviewStand.add;
import static com.beldelin.platform.review.ReviewStand.await;
import static com.beldelin.platform.review.ReviewStand.post;
import static com.beldelin.platform.review.ReviewStand.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.fragment.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewsPageTest {

    @Before
    public void setUp() {
        ReviewStand.url();
    }

    @Test
    public void startReviewsPageListsPinnedReviewFirst() throws Exception {
        String item = "page-" + System.nanoTime();
        String bob = token("u2", "Bob");
        String first = add(bob, item, "first", "0");
        add(bob, item, "second", "0");
        post("settop", "reply_id", first);

        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BeldelinReview.getInstance("Alice", "u1", "").startReviewsPage(host, item);
        Intent started = await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(ReviewsActivity.class.getName(), started.getComponent().getClassName());

        ReviewsActivity page = Robolectric.buildActivity(ReviewsActivity.class, started).setup().get();
        final BaseFragment newTab = (BaseFragment) page.getSupportFragmentManager().getFragments().get(0);
        await(() -> newTab.mListItems.size() == 2);
        assertEquals("first", newTab.mListItems.get(0).getReplyText());
        assertTrue(newTab.mListItems.get(0).isTop);
        assertEquals("second", newTab.mListItems.get(1).getReplyText());
    }
}
