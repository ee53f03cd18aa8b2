/*
 * Shows the current user's reviews in a pull-to-refresh list, page by page, with a bottom sheet
 * per item for viewing the thread, reporting and deleting. onCreate registers the activity with
 * BeldelinReview and picks the strings and the HTTP client, and initView wires the list and starts
 * the first load, after init when there is no token yet. getData, GetDataTask and handler form one
 * cycle: islock lets a single load run at a time, the task fetches the page number held in page,
 * onPostExecute merges the result and advances page, and handler refreshes the list and releases
 * islock. A delete removes the item locally once the server call reports success.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReceiveAdapter;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.BeanUtils;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class MyReviewsActivity extends BaseActivity {

	private Button backBtn;
	private RelativeLayout backRl;

	private TextView titleTv;
	private RelativeLayout titleLl;
	public PullToRefreshListView mPullRefreshListView;
	/**
	 * page is the next page to request, starting at 1; a pull resets it to 1 and each non-empty
	 * result moves it up by one, with pageSize asking for ten items per request.
	 */
	public int page = 1, pageSize = 10;
	public String type = "0";
	public ArrayList<ReviewBean> mListItems;
	public ReceiveAdapter mAdapter;

	Dialog bottomDialog;
	BeldelinReviewHttp beldelinReview;
	LanguageConf lang;
	/**
	 * Raw list that each GetDataTask replaces and then fills from the myReviewsList callback.
	 */
	ArrayList ls;
	/**
	 * Bound for loading more; copied from UserInfo.sentTotalPage after each load.
	 */
	public int totalPage = 0;

	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_reviews);
		// Paired with removieActivity in onDestroy.
		BeldelinReview.addActiviy(MyReviewsActivity.this);
		lang = LanguageConf.getInstance(UserInfo.language);
		beldelinReview = BeldelinReviewHttp.getInstance(this);
		mContext = MyReviewsActivity.this;
		initView();
		hideStateBar();
	}

	private void initView() {
		titleLl = (RelativeLayout) findViewById(R.id.title_ll);//标题titlellayout
		titleLl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(50)));


		backBtn = (Button) findViewById(R.id.back_btn);
		RelativeLayout.LayoutParams backBtnLp = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
		backBtnLp.setMargins(dip2px(15), 0, 0, 0);
		backBtnLp.width = dip2px(15);
		backBtnLp.height = dip2px(25);
		backBtn.setLayoutParams(backBtnLp);
		backBtn.setClickable(false);

		backRl = (RelativeLayout)findViewById(R.id.back_rl);
		RelativeLayout.LayoutParams backRllp = (RelativeLayout.LayoutParams) backRl.getLayoutParams();
		backRllp.width = dip2px(50);
		backRllp.height = dip2px(30);
		backRl.setLayoutParams(backRllp);
		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//我的消息
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,dip2px(18));
		titleTv.setText(lang.myReviews());

		// Bottom margin in dp: 50 when the device has a navigation bar, else 0, converted to
		// pixels when applied to the list.
		int marginBtm = 0;
		if (ScreenUtil.checkDeviceHasNavigationBar(this)){
			marginBtm += 50;
		}




		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		RelativeLayout.LayoutParams lslp = (RelativeLayout.LayoutParams)mPullRefreshListView.getLayoutParams();
		lslp.setMargins(0,0,0,dip2px(marginBtm));
		mPullRefreshListView.setLayoutParams(lslp);
		mListItems = new ArrayList<ReviewBean>();
		setAdapter(beldelinReview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull restarts at page 1, so onPostExecute clears the list before adding the
				// fresh page.
				page = 1;
				getData();
			}
		});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Once page has passed totalPage no request is made, e.g. totalPage 2 and page 3
				// after two loaded pages shows the no-more message.
				if(page>totalPage){
					Utils.showMessage(mContext, lang.noMoreReviews());
				}else {
					getData();
				}
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one higher than mListItems indexes, so position 1
				// opens the first review.
				showDialog(mListItems.get(position-1));

			}
		});


		// Without a token the client is initialised first and the load runs from its callback,
		// whatever retCode it reports; otherwise the load starts now.
		if (TextUtils.isEmpty(beldelinReview.getToken())){
			beldelinReview.init(BeldelinReview.getExts(), new BeldelinReviewHttp.ReviewCallback() {
				@Override
				public void onComplete(int retCode, Object retObject) {
					getData();
				}
			});
		}else{
			getData();
		}

		hideStateBar();
	}

	@Override
	public void setReviewId(ReviewBean reviewBean) {


	}

	@Override
	public void deleteReview(ReviewBean reviewBean) {
		showDeleteDialog(reviewBean);
	}

	private void getData() {
		// A load starts only while islock is true; it is cleared here and set again in handler
		// after results are shown, so pulls or scrolls during a load are dropped.
		if (!islock) {
			islock = false;
		} else {
			islock = false;
			ScreenUtil.showProgressDialog(mContext, "", "Loading...");
			new GetDataTask().execute();
		}

	}

	public void showDialog(final ReviewBean reviewsBean) {
		bottomDialog = new Dialog(MyReviewsActivity.this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(MyReviewsActivity.this).inflate(R.layout.dialog_content_circle, null);
		bottomDialog.setContentView(contentView);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(MyReviewsActivity.this, 16f);
		params.bottomMargin = DensityUtil.dp2px(MyReviewsActivity.this, 8f);
		contentView.setLayoutParams(params);
		bottomDialog.setCanceledOnTouchOutside(true);
		bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
		bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		TextView detail = (TextView)contentView.findViewById(R.id.delete_tv);
		detail.setText(lang.checkDetail());
		detail.setClickable(true);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
				ReviewBean review = reviewsBean;
				// A reply (parentId other than "0") opens its thread instead: a missing parent
				// shows the deleted-thread message and opens nothing, otherwise
				// BeanUtils.getParentReview supplies the bean passed to ReviewDetailActivity.
				if (!"0".equals(reviewsBean.getParentId())) {	//回复，需找到讨论贴
					//parent贴已被删除,toast提示
					if (reviewsBean.getParentInfo()==null){
						Utils.showMessage(mContext, lang.checkDetailErr());
						return;
					}
					//回复评论
					review = BeanUtils.getParentReview(reviewsBean);
				}
				Intent i = new Intent(mContext, ReviewDetailActivity.class);
				i.putExtra("review_data", review);
				startActivity(i);
			}
		});
		TextView reportTv = (TextView) contentView.findViewById(R.id.report_tv);
		reportTv.setClickable(true);
		reportTv.setText(lang.reportTitle());
		reportTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
				Intent i = new Intent(mContext, ReportActivity.class);
				i.putExtra("review_data", reviewsBean);
				startActivity(i);

			}
		});

		View line = contentView.findViewById(R.id.line);
		// Report and its divider are shown only for reviews written by someone else; the delete
		// entry below is always shown.
		if (!UserInfo.userId.equals(reviewsBean.getUserId())) {
			//进入查询所有信息*判断：不是自己的ID
			//a）举报
			reportTv.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		// The view with id detail_tv carries the delete action, while delete_tv above carries
		// view-detail.
		TextView deleteTv = (TextView) contentView.findViewById(R.id.detail_tv);
		deleteTv.setClickable(true);
		deleteTv.setText(lang.deleteBtn());
		deleteTv.setVisibility(View.VISIBLE);
		deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
				deleteReview(reviewsBean);
			}
		});
		View line2 = contentView.findViewById(R.id.line2);
		line2.setVisibility(View.VISIBLE);
		TextView cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);
		cancelTv.setText(lang.cancelBtn());
		cancelTv.setClickable(true);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
			}
		});
		bottomDialog.show();

	}

	public void showDeleteDialog(final ReviewBean review) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(lang.deleteDialogContent());

		builder.setNegativeButton(lang.cancelBtn(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(lang.okBtn(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ScreenUtil.showProgressDialog(mContext, "", "Loading...");
				// The callback may run off the main thread. The list change and the toasts go
				// through runOnUiThread, and the list refresh goes through handler.
				beldelinReview.deleteReview(review.getReplyId(), new BeldelinReviewHttp.ReviewCallback() {
					@Override
					public void onComplete(int retCode, Object retObject) {
						ScreenUtil.hideProgressDialog();
						if (retCode==0){
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									// remove drops the bean by equals, then message 1 completes
									// the refresh and releases islock.
									mListItems.remove(review);
									handler.sendEmptyMessage(1);
									Toast.makeText(mContext, lang.deleteSuccess(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, lang.deleteFailed(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void setAdapter(BeldelinReviewHttp beldelinReview) {
		type = "0";
		// type "0" is kept in the field and sent with every myReviewsList request.
		mAdapter = new ReceiveAdapter(MyReviewsActivity.this, mListItems, mPullRefreshListView, beldelinReview);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	public void refreshListview() {
		mPullRefreshListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
	}
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<ReviewBean>> {
		@Override
		protected ArrayList<ReviewBean> doInBackground(Void... params) {
			ls = new ArrayList();
			// Page size and page go as strings; doInBackground returns whatever the callback has
			// added to ls by the time myReviewsList returns.
			beldelinReview.myReviewsList(pageSize + "", page + "", type, new BeldelinReviewHttp.GetMyReviewsCallback() {
				@Override
				public void onComplete(int retCode, ArrayList<ReviewBean> reviews) {
					if (retCode == 0 && reviews != null) {
						for (int i=0;i< reviews.size();i++){
							ls.add(reviews.get(i));
						}
					}else {
						System.out.println("beldelin：add error recode："+ retCode);
					}
				}
			});
			return ls;
		}

		@Override
		protected void onPostExecute(ArrayList<ReviewBean> reviewBeans) {
			super.onPostExecute(reviewBeans);
			ScreenUtil.hideProgressDialog();
			totalPage = UserInfo.sentTotalPage;
			// On page 1 the old items are cleared first, so a refresh replaces the list rather
			// than appending to it.
			if (page == 1) {
				mListItems.removeAll(mListItems);
			}
			// A non-empty page is appended and page advances, e.g. ten items from page 1 leave
			// page at 2; an empty page leaves page unchanged and message 2 shows the reload
			// background.
			if(reviewBeans.size()>0){
				page++;
				mListItems.addAll(reviewBeans);
				handler.sendEmptyMessage(1);
				System.out.println("beldelin：add error reviewBeans："+ reviewBeans.size());
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	}

	boolean islock = true;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both messages finish the pull animation, redraw the list and release islock, so
			// another load can start.
			refreshListview();
			islock = true;
			switch (msg.what) {
				case 1:
					mPullRefreshListView.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 2:
					mPullRefreshListView.setBackgroundResource(R.drawable.reload_bg);
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-open bottom sheet so it does not outlive the activity, then unregisters
		// the activity from BeldelinReview.
		if (bottomDialog!=null&&bottomDialog.isShowing()){
			bottomDialog.dismiss();
		}
		BeldelinReview.removieActivity(MyReviewsActivity.this);
	}
}
