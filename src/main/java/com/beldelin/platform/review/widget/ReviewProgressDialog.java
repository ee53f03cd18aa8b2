/*
 * Shows a modal progress spinner, with an optional text label, over a dimmed, translucent,
 * full-screen window. onCreate builds a root layout that fills the screen and hands it to
 * setupContent. setupContent adds a rounded dark box holding the spinner and the label. Every size
 * passes through dip2px so it scales with screen density. When the window gains focus, system UI
 * flags are applied to lay the content out full screen.
 */
package com.beldelin.platform.review.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 
 * @ClassName: ReviewProgressDialog
 * @Description: 进度圈对话框
 * 
 */
public class ReviewProgressDialog extends Dialog {
	private String msg;
	private Context mContext;

	public ReviewProgressDialog(Context context, String msg) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.msg = msg;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Must come before setContentView, because window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout rl = new RelativeLayout(mContext);
		rl.setGravity(Gravity.CENTER);
		rl.setBackgroundColor(Color.BLACK);
		// Alpha 40 of 255 makes the black backdrop about 16% opaque, which dims what lies beneath
		// rather than hiding it.
		rl.getBackground().setAlpha(40);
		setContentView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setupContent(rl);
	}

	/**
	 * 设置进度圈动画，与显示文字
	 * 
	 * @param rl
	 */
	private void setupContent(RelativeLayout rl) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setPadding(dip2px(5), dip2px(5), dip2px(5), dip2px(5));
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#424242"));
		gd.setCornerRadius(dip2px(6));
		layout.setBackgroundDrawable(gd);
		ProgressBar pb = new ProgressBar(mContext);
		pb.setLayoutParams(new LinearLayout.LayoutParams(dip2px(20), dip2px(20)));
		layout.addView(pb);
		// A null msg is not equal to "", so it also gets a label; only the empty string leaves the
		// label out.
		if (!"".equals(msg)) {
			TextView tv = new TextView(mContext);
			tv.setText(msg);
			tv.setHeight(dip2px(24));
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(dip2px(5), 0, 0, 0);
			tv.setTextColor(Color.WHITE);
			layout.addView(tv);
		}
		rl.addView(layout);
	}

	private int dip2px(int val) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
		// + 0.5 = 8 px.
		return  (int) (val * scale + 0.5f);
	}

	/**
	 * 获得焦点时隐藏系统栏，进入全屏
	 * */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int curApiVersion = Build.VERSION.SDK_INT;
		// Runs on each focus gain, so the flags are reapplied whenever the dialog regains focus;
		// below API 14 nothing is set.
		if (hasFocus && curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			if (curApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (curApiVersion >= Build.VERSION_CODES.KITKAT) {
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

}
