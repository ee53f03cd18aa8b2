package com.beldelin.platform.review.navigationbar.bar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal-width text tabs bound to a ViewPager: tapping a tab shows its page and a page
 * change selects its tab.
 */
public class TabNavitationLayout extends LinearLayout {

	private TextView[] tabs;
	private int normalTextColor;
	private int selectedTextColor;

	public TabNavitationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Makes one tab per title. The first tab gets leftBg, the last rightBg and any between midBg;
	 * the backgrounds should react to state_selected. Tabs are strokeWidth dp apart, tab
	 * selectedTab starts selected, and a tapped tab changes page with or without smoothScroll.
	 */
	public void setViewPager(Context ctx, String[] titles, final ViewPager viewPager, int leftBg, int midBg,
			int rightBg, int normalTextColorRes, int selectedTextColorRes, int textSizeSp, int selectedTab,
			float strokeWidth, final boolean smoothScroll) {
		removeAllViews();
		normalTextColor = ContextCompat.getColor(ctx, normalTextColorRes);
		selectedTextColor = ContextCompat.getColor(ctx, selectedTextColorRes);
		int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
				getResources().getDisplayMetrics());
		tabs = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView tab = new TextView(ctx);
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
			tab.setBackgroundResource(i == 0 ? leftBg : i == titles.length - 1 ? rightBg : midBg);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index, smoothScroll);
				}
			});
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			if (i > 0) {
				lp.leftMargin = gap;
			}
			addView(tab, lp);
			tabs[i] = tab;
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		viewPager.setCurrentItem(selectedTab, false);
		select(selectedTab);
	}

	private void select(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			tabs[i].setTextColor(i == position ? selectedTextColor : normalTextColor);
		}
	}
}
