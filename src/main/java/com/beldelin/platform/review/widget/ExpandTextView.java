package com.beldelin.platform.review.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;

/**
 * Text cut to MAX_LINES lines with a "more" / "close" toggle under it. The toggle shows only when
 * the text needs more than MAX_LINES lines at the width it is measured at. setText closes the text
 * again.
 */
public class ExpandTextView extends LinearLayout {

	private static final int MAX_LINES = 4;

	public TextView contentText;
	private TextView toggleText;
	private LanguageConf lang;
	private boolean expanded;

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
				contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
			}
		});
		addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		contentText.setText(text);
		expanded = false;
		contentText.setMaxLines(MAX_LINES);
		toggleText.setText(lang.contentDetail());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			return;
		}
		// The text's layout keeps every line; maxLines only limits the height shown.
		int visibility = contentText.getLineCount() > MAX_LINES ? VISIBLE : GONE;
		if (toggleText.getVisibility() != visibility) {
			toggleText.setVisibility(visibility);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
