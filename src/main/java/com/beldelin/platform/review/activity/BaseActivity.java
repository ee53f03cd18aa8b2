/*
 * Base for the review activities: each subclass must handle setReviewId and deleteReview for a
 * ReviewBean, and it inherits full-screen handling and a dp-to-pixel helper. hideStateBar runs
 * again on every window focus change, so the flags are reapplied after creation.
 */
package com.beldelin.platform.review.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.beldelin.platform.review.adapter.ReviewBean;

public abstract class BaseActivity extends FragmentActivity {

	public abstract void setReviewId(ReviewBean reviewBean);

	public abstract void deleteReview(ReviewBean reviewBean);

	//	调用系统方法隐藏状态栏   (方式一) 。
	public void hideStateBar(){
		// Flags build up by API level: 14 and 15 get only the hide-navigation layout flag, 16 adds
		// stable and fullscreen layout plus fullscreen, and 19 adds sticky immersive; below 14
		// nothing is set here.
		int curApiVersion = Build.VERSION.SDK_INT;
		if (curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//for new api versions.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			if(curApiVersion >= Build.VERSION_CODES.JELLY_BEAN){
				uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if(curApiVersion >= Build.VERSION_CODES.KITKAT){
				uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(uiOptions);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 全屏模式下：
			Window window = getWindow();
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		if(getActionBar()!=null){
			getActionBar().hide();
		}



	}

	//dp 转 px
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 15dp at density 1.5
		// gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hideStateBar();
	}
}
