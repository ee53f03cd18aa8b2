/*
 * Binds a list of ReviewBean replies into the rows of a pull-to-refresh list view, one inflated
 * layout per recycled row. initView runs once per new row: it looks up the child views, caches
 * them in a ViewHolder and sizes them in pixels converted from dp. getView then fills that holder
 * on every bind, covering texts, up to two child replies, an avatar loaded through
 * AsyncImageLoader, the like toggle and badges parsed from the review's ext string. Clicks go back
 * to the host activity, which must be a MyReviewsActivity (and therefore also a BaseActivity for
 * delete).
 */
package com.beldelin.platform.review.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.activity.BaseActivity;
import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.utils.AsyncImageLoader;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class ReceiveAdapter extends BaseAdapter {
	/**
	 * Host activity; it is used as the Context for inflation and resources, to post work to the UI
	 * thread, and it is cast to MyReviewsActivity or BaseActivity in click handlers.
	 */
	Activity mContext;
	/**
	 * The caller's list itself is stored, not a copy, so the like handler's edits to its beans are
	 * seen by whoever owns it.
	 */
	ArrayList<ReviewBean> ls;
	/**
	 * Shared by all binds and reassigned at the start of each getView, so it only holds the
	 * current row's views during that call.
	 */
	ViewHolder holder = null;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by tag when an image arrives, to find the row still showing that reply.
	 */
	PullToRefreshListView mListView;
	LanguageConf lang;
	BeldelinReviewHttp beldelinReview;

	public ReceiveAdapter(Activity context,	ArrayList<ReviewBean> strings,
			PullToRefreshListView mListView,BeldelinReviewHttp review) {
		super();
		this.mContext = context;
	
		this.ls = strings;
		asyncImageLoader = new AsyncImageLoader();
		this.mListView = mListView;
		// Language is read once here, so labels stay in the language current when the adapter was
		// built.
		lang=LanguageConf.getInstance(UserInfo.language);
		this.beldelinReview=review;
	}

	@Override
	public int getCount() { 
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row gets inflated, sized and tagged with its holder once; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reviews_item, parent, false);
			holder = new ViewHolder();
			initView(convertView,holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so every listener below acts on this row's bean, even after the row
		// view is recycled.
		final ReviewBean review = ls.get(position);
		holder.timeTv.setText(review.getTime());
		holder.userNameTv.setText(review.getUserName());
		holder.contentTv.setText(review.getReplyText());
		holder.contentTv.contentText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					((MyReviewsActivity) mContext).showDialog(review);
			}
		});
		// A zero like count hides the number rather than showing 0.
		if (review.getLikeAmount() == 0) {
			holder.praiseCountTv.setVisibility(View.GONE);
		} else {
			holder.praiseCountTv.setVisibility(View.VISIBLE);
		}
		holder.praiseCountTv.setText(String.valueOf(review.getLikeAmount()));
		String imageUrl = review.getImageUrl();
		// Recycled rows may have had these hidden by an earlier bind, so all four are reset to
		// visible before the branches below hide what this review does not need.
		holder.childrenLl.setVisibility(View.VISIBLE);
		holder.child2Tv.setVisibility(View.VISIBLE);
		holder.totalTv.setVisibility(View.VISIBLE);
		holder.child1Tv.setVisibility(View.VISIBLE);
		if (review.getChildrenLs() != null	&& review.getChildrenLs().size() != 0) {
			// With two or more children the first two are shown as "name:text". The total line
			// reads getChildrenAmount plus the localized suffix, for example 5 and the suffix, and
			// it is hidden when the amount is exactly 2 because both are already on screen.
			if (review.getChildrenLs().size() >= 2) {
				String child2Name = review.getChildrenLs().get(1).getUserName();
				String child2Review = review.getChildrenLs().get(1).getReplyText();
				String child1Name = review.getChildrenLs().get(0).getUserName();
				String child1Review = review.getChildrenLs().get(0).getReplyText();
				holder.child1Tv.setText(child1Name+":"+child1Review);
				holder.child2Tv.setText(child2Name+":"+child2Review);
				holder.totalTv.setText(review.getChildrenAmount()+lang.reviewsNum());
				if(review.getChildrenAmount()==2){
					holder.totalTv.setVisibility(View.GONE);
				}
			} else if (review.getChildrenLs().size() == 1) {
				String childName = review.getChildrenLs().get(0).getUserName();
				String childReview = review.getChildrenLs().get(0).getReplyText();
				holder.child1Tv.setText(childName+":"+childReview);
				holder.child2Tv.setVisibility(View.GONE);
				holder.totalTv.setVisibility(View.GONE);
			}
		} else {
			holder.childrenLl.setVisibility(View.GONE);
		}

		final ImageView imageView = holder.picIv;
		// the reply id tags the image view so the async result can find the right row
		imageView.setTag(review.getReplyId());
		// A non-null return is an image already available and is drawn at once. Otherwise the
		// callback later looks up the view tagged with this reply id. If the row has been recycled
		// for another reply the lookup returns null and the late image is dropped instead of
		// landing on the wrong row.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(final Drawable imageDrawable,
							final String imageUrl, final String replyId) {
						// View changes have to run on the UI thread, so the result is posted
						// there.
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ImageView imageViewByTag = (ImageView) mListView
										.findViewWithTag(replyId);
								if (imageViewByTag != null) {
									BitmapDrawable bd = (BitmapDrawable) imageDrawable;
									if (bd != null)
										imageViewByTag
												.setImageDrawable(ScreenUtil
														.createRoundImageWithBorder(
																mContext,
																bd.getBitmap()));
								}
							}
						});
					}
				}, review.getReplyId());
		// The default picture fills the slot until the async result, if any, replaces it.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.defult_pic);
		} else {
			BitmapDrawable bd = (BitmapDrawable) cachedImage;
			imageView.setImageDrawable(ScreenUtil.createRoundImageWithBorder(
					mContext, bd.getBitmap()));
		}
		if (review.isUserLike()) {
			holder.praiseIv
					.setImageDrawable(ContextCompat
							.getDrawable(
									mContext,
									R.drawable.ic_common_praise_highlighted_like_pressed));
		} else {
			holder.praiseIv
					.setImageDrawable(ContextCompat
							.getDrawable(mContext,
									R.drawable.ic_common_praise_highlighted_like_normal));
		}
		// Sends -1 to undo a like and 1 to add one, shows a progress dialog and waits for the
		// server before changing anything locally.
		holder.praiseRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int islike = review.isUserLike() ? -1 : 1;
				ScreenUtil.showProgressDialog(mContext, "", "Loading...");
				beldelinReview
						.setLike(review.getReplyId(), islike,
								new BeldelinReviewHttp.ReviewCallback() {
									@Override
									public void onComplete(final int retCode,
											Object retObject) {
										mContext.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// The dialog is hidden on every result, but the bean
												// is updated only when retCode is 0.
												ScreenUtil
												.hideProgressDialog();
										if (retCode == 0) {
											// The bean is found again by identity in the list.
											// Liking adds one; unliking subtracts one but never
											// goes below zero, so 1 gives 0 and 0 also gives 0.
											// notifyDataSetChanged then rebinds rows so the icon
											// and count redraw.
											int	pos = ls.indexOf(review);
											if (!review.isUserLike()) {
												ls.get(pos).setUserLike(true);
												ls.get(pos).setLikeAmount(
														review.getLikeAmount() + 1);
											} else {
												ls.get(pos).setUserLike(false);
												int likeAmount = review.getLikeAmount() - 1 > 0 ? review.getLikeAmount() - 1 : 0;
												ls.get(pos).setLikeAmount(likeAmount);
											}
											notifyDataSetChanged();
										}
											}
										});
										
									}
								});
			}
		});

		// An empty or null item name hides the view and clears its text, so a recycled row shows
		// no stale name.
		if (!TextUtils.isEmpty(review.getItemName())) {
			holder.itemName.setVisibility(View.VISIBLE);
			holder.itemName.setText(review.getItemName());
		} else {
			holder.itemName.setVisibility(View.GONE);
			holder.itemName.setText("");
		}

		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((BaseActivity) mContext).deleteReview(review);

			}
		});
		// Every bind hides the delete button, overriding the VISIBLE set in initView, so its
		// listener does not respond to touches in this adapter.
		holder.deleteBtn.setVisibility(View.GONE);

		holder.userNameTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name and avatar clicks both report through giveBackListener and differ only in
				// the tag passed.
				giveBackListener(BeldelinReview.NMAE_CLICKED, review);
			}
		});
		holder.picIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				giveBackListener(BeldelinReview.IMG_CLICKED, review);
			}
		});
		
		// ext is "userType_level_editor_color"
		String ext = review.getExt();
		String userType = BeldelinReview.NOMAL_USER;
		String level = "0";
		String editor = "";
		String color = "0";
		// Fields are read only when the string splits into exactly four parts. Because
		// String.split drops trailing empty strings, "1_3_Editor_" yields three parts and leaves
		// all defaults. Otherwise, "1_3_Editor_2" gives level 3, editor "Editor" and color "2".
		if (!TextUtils.isEmpty(ext)) {
			if (ext.split("_").length == 4) {
				userType = ext.split("_")[0];
				level = ext.split("_")[1];
				editor = ext.split("_")[2];
				color = ext.split("_")[3];
				holder.levelTv.setText("Lv." + level);
			}
		}

		// The level badge shows only for a parsed, non-empty level other than "0"; an unparsed ext
		// keeps level "0" and so hides it.
		if (TextUtils.isEmpty(level) || TextUtils.isEmpty(ext) ||"0".equals(level)) {
			holder.levelTv.setVisibility(View.GONE);
		} else {
			holder.levelTv.setVisibility(View.VISIBLE);
		}

		if (userType.equals(BeldelinReview.VIP_USER)) {
			holder.vipTv.setVisibility(View.VISIBLE);
		} else {
			holder.vipTv.setVisibility(View.GONE);
		}

		// Only colors "0" through "4" set a background; any other value leaves whatever background
		// the view already had.
		if (TextUtils.isEmpty(editor)) {
			holder.editorTv.setVisibility(View.GONE);
		} else {
			holder.editorTv.setVisibility(View.VISIBLE);
			holder.editorTv.setText(editor);
			if ("0".equals(color)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_0);
			}
			if ("1".equals(color)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_1);
			}
			if ("2".equals(color)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_2);
			}
			if ("3".equals(color)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_3);
			}
			if ("4".equals(color)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_4);
			}
		}

		return convertView;
	}
	
	/**
	 * Reports the click with the review's userName and userId to the static listener when one is
	 * registered, then always opens the review dialog on the host activity.
	 */
	private void giveBackListener(int tag,final ReviewBean review){
		if (BeldelinReview.listener != null) {
			BeldelinReview.listener.onComplete(tag ,review.userName,review.userId);
		}
		((MyReviewsActivity) mContext).showDialog(review);
	}

	/**
	 * Runs once per inflated row. Its layout-params casts require each view's parent in
	 * reviews_item to be the LinearLayout or RelativeLayout named in the cast, or a
	 * ClassCastException is thrown.
	 */
	private void initView(View convertView, ViewHolder holder) {

		holder.picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
		LinearLayout.LayoutParams picLL = (LinearLayout.LayoutParams) holder.picIv.getLayoutParams();
		// Sizes are given in dp and converted with dip2px; text sizes use DensityUtil.dp2px with
		// COMPLEX_UNIT_PX so the already-converted pixel value is not scaled again.
		picLL.height = dip2px(45);
		picLL.width = dip2px(45);
		picLL.setMargins(dip2px(10), 0, dip2px(10), 0);
		holder.picIv.setLayoutParams(picLL);
		
		holder.userNameTv = (TextView) convertView.findViewById(R.id.userName_tv);
		LinearLayout.LayoutParams nameLL = (LinearLayout.LayoutParams) holder.userNameTv.getLayoutParams();
		nameLL.height = dip2px(24);
		holder.userNameTv.setLayoutParams(nameLL);

		holder.contentTv = (ExpandTextView) convertView.findViewById(R.id.content_tv);
		LinearLayout.LayoutParams contentLL = (LinearLayout.LayoutParams) holder.contentTv.getLayoutParams();
		contentLL.setMargins(0, dip2px(10), dip2px(40), dip2px(8));
		holder.contentTv.setLayoutParams(contentLL);
		
		holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
		
		holder.praiseIv = (ImageView) convertView.findViewById(R.id.praise_iv);
		RelativeLayout.LayoutParams praiseIvLL = (RelativeLayout.LayoutParams) holder.praiseIv.getLayoutParams();
		// The right margin of 10 is raw pixels, unlike the dp-converted sizes around it.
		praiseIvLL.setMargins(0,0, 10, 0);
		praiseIvLL.width = dip2px(18);
		praiseIvLL.height = dip2px(18);
		holder.praiseIv.setLayoutParams(praiseIvLL);
		
		
		holder.praiseCountTv = (TextView) convertView.findViewById(R.id.praiseCount_tv);
		RelativeLayout.LayoutParams praiseCountTvLL = (RelativeLayout.LayoutParams) holder.praiseCountTv.getLayoutParams();
		praiseCountTvLL.width = dip2px(60);
		praiseCountTvLL.height = dip2px(20);
		holder.praiseCountTv.setLayoutParams(praiseCountTvLL);
		
		holder.bottomRl = (RelativeLayout) convertView.findViewById(R.id.bottom_rl);
		LinearLayout.LayoutParams bottomRl = (LinearLayout.LayoutParams) holder.bottomRl.getLayoutParams();
		bottomRl.setMargins(0,dip2px(5), 0,dip2px(10));
		holder.bottomRl.setLayoutParams(bottomRl);
		
		holder.childrenLl = (LinearLayout) convertView.findViewById(R.id.children_ll);
		LinearLayout.LayoutParams childrenLayout = (LinearLayout.LayoutParams) holder.childrenLl.getLayoutParams();
		holder.childrenLl.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(5));
		childrenLayout.setMargins(0, 0,dip2px(15), dip2px(10));
		holder.childrenLl.setLayoutParams(childrenLayout);
		
		holder.child1Tv = (TextView) convertView.findViewById(R.id.child1_tv);
		holder.child2Tv = (TextView) convertView.findViewById(R.id.child2_tv);
		holder.totalTv = (TextView) convertView.findViewById(R.id.total_tv);
		holder.reviewLL = (LinearLayout) convertView.findViewById(R.id.review_ll);
		
		holder.praiseRl = (RelativeLayout) convertView.findViewById(R.id.praise_rl);
		RelativeLayout.LayoutParams praiseRl = (RelativeLayout.LayoutParams) holder.praiseRl.getLayoutParams();
		praiseRl.width = dip2px(80);
		praiseRl.height = dip2px(40);
		holder.praiseRl.setLayoutParams(praiseRl);
		holder.userNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
		
		holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));
		holder.praiseCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
		
		holder.child1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
		holder.child2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
		holder.totalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));

		holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);

		holder.itemName = (TextView) convertView.findViewById(R.id.itemName_tv);
		holder.itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 15));
		holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
		holder.deleteBtn.setPadding(dip2px(2), 0, dip2px(2), 0);
		holder.deleteBtn.setBackgroundResource(R.drawable.button_bg);
		holder.deleteBtn.setText(lang.deleteBtn());
		holder.deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));
		RelativeLayout.LayoutParams deleteLp = (RelativeLayout.LayoutParams) holder.deleteBtn.getLayoutParams();
		deleteLp.height = dip2px(30);
		deleteLp.width = dip2px(70);
		deleteLp.setMargins(dip2px(8), dip2px(0), dip2px(8), 0);
		holder.deleteBtn.setLayoutParams(deleteLp);
		holder.deleteBtn.setVisibility(View.VISIBLE);
		
		holder.levelTv = (TextView) convertView.findViewById(R.id.level_tv);
		holder.levelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
		holder.vipTv = (TextView) convertView.findViewById(R.id.vip_tv);
		holder.vipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));
		LinearLayout.LayoutParams vipLL = (LinearLayout.LayoutParams) holder.vipTv.getLayoutParams();
		vipLL.height = dip2px(18);
		vipLL.width = dip2px(50);
		vipLL.setMargins(0, dip2px(2), 0,0);
		holder.vipTv.setLayoutParams(vipLL);
		holder.editorTv = (TextView) convertView.findViewById(R.id.editor_tv);
		holder.editorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
		holder.editorTv.setPadding(dip2px(12), 0, dip2px(12), 0);
		LinearLayout.LayoutParams editorLL = (LinearLayout.LayoutParams) holder.editorTv.getLayoutParams();
		editorLL.height = dip2px(20);
		editorLL.setMargins(dip2px(6), 0, 0, 0);
		holder.editorTv.setLayoutParams(editorLL);
	}

	/**
	 * Caches the row's child views so getView does not repeat findViewById on every bind.
	 */
	static class ViewHolder {
		ImageView picIv;
		TextView userNameTv;
		ImageView praiseIv;
		RelativeLayout bottomRl;
		TextView praiseCountTv;
		LinearLayout childrenLl;
		ExpandTextView contentTv;
		TextView child1Tv;
		TextView child2Tv;
		TextView totalTv;
		LinearLayout reviewLL;
		TextView timeTv;
		LinearLayout ll;
		TextView itemName;
		Button deleteBtn;

		TextView vipTv;
		TextView editorTv;
		RelativeLayout praiseRl;
		TextView levelTv;
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation: at density 1.5, 45 dp gives
	 * 67.5 + 0.5 = 68, and at density 2.0 it gives 90.
	 */
	private int dip2px(float dipValue) {  
        final float scale = mContext.getResources().getDisplayMetrics().density;  
        return (int) (dipValue * scale + 0.5f);  
    }
}
