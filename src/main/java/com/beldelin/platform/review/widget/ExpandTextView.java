package com.beldelin.platform.review.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;

/**
 * Text cut to MAX_LINES lines with a "more" / "close" toggle under it. Whether the toggle shows is
 * decided in the first measure after setText: the text is measured at full length and the toggle
 * appears only when it needs more than MAX_LINES lines at the given width. setText closes the text
 * again.
 */
public class ExpandTextView extends LinearLayout {

	private static final int MAX_LINES = 4;

	public TextView contentText;
	private TextView toggleText;
	private LanguageConf lang;
	private boolean expanded;
	private boolean relayout;

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		lang = LanguageConf.getInstance(UserInfo.language);
		contentText = new TextView(context);
		addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toggleText = new TextView(context);
		toggleText.setVisibility(GONE);
		toggleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				toggleText.setText(expanded ? lang.contentCut() : lang.contentDetail());
				relayout = true;
				requestLayout();
			}
		});
		addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		contentText.setText(text);
		expanded = false;
		toggleText.setText(lang.contentDetail());
		relayout = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!relayout) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		toggleText.setVisibility(GONE);
		contentText.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (contentText.getLineCount() <= MAX_LINES) {
			return;
		}
		toggleText.setVisibility(VISIBLE);
		if (!expanded) {
			contentText.setMaxLines(MAX_LINES);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
