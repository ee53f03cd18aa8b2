package com.beldelin.platform.review.widget.pulltorefresh.library.internal;

import android.view.View;

/**
 * Keeps two separately named empty-view setters, so each call reaches the intended path.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls PullToRefreshBase's setEmptyView() method to suppress AdapterView's
	 * internal set Empty View method call
	 * 
	 * @param emptyView - View to set as Empty View
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Allows the AdapterView's internal setEmptyView method to be called, which
	 * normally isn't allowed by PullToRefreshBase
	 * 
	 * @param emptyView - View to set as Empty View
	 */
	public void setEmptyView(View emptyView);

}
