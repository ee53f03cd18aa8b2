/*
 * Debounces taps with one shared timestamp under the class lock: a call within 500 ms of the last
 * accepted call reports a fast click.
 */
package com.beldelin.platform.review.utils;

/**
 * 
* @ClassName: BtnUtils 
* @Description: 防双击限制，限制0.5秒内小于2次的操作
*
 */
public class BtnUtils {
	//记录上次点击的时间
	private static long lastClickTime;
	public synchronized static boolean isFastClick() {  
        long time = System.currentTimeMillis();
        boolean isFastClick;
        if (time - lastClickTime < 500) {
	        isFastClick = true;
	    } else {
		    // Only accepted calls move the timestamp, so a burst of rapid taps does not keep
		    // extending the window.
		    lastClickTime = time;
		    isFastClick = false;
		}
        return isFastClick;
    }
	
}
