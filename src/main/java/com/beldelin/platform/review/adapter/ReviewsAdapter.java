/*
 * Binds a list of ReviewBean comments into rows of a pull-to-refresh list, inflating one
 * reviews_item layout per row view and reusing it through a ViewHolder stored as the view's tag.
 * For each row, getView fills in the text and up to two reply previews with a total count. It also
 * fills a badge area parsed from the review's ext string, and an avatar that comes from the
 * loader's cache or arrives later through a callback that finds the row's image view by its
 * reply-id tag. Like taps go through BeldelinReviewHttp.setLike and, on a zero return code, edit
 * the shared list and call notifyDataSetChanged so getView redraws. Other taps hand the review to
 * the hosting BaseActivity, the global BeldelinReview listener, or a new ReviewDetailActivity.
 */
package com.beldelin.platform.review.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.activity.BaseActivity;
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.utils.AsyncImageLoader;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

/**
 * Row count and items come straight from ls, and the hosting activity must be a BaseActivity
 * because several handlers cast mContext to it.
 */
public class ReviewsAdapter extends BaseAdapter {

    Activity mContext;
    /**
     * Held by reference, so the caller's list and this adapter share the same beans, and the like
     * handler changes them in place.
     */
    ArrayList<ReviewBean> ls;

    PullToRefreshListView mListView;
    BeldelinReviewHttp beldelinReview;
    AsyncImageLoader asyncImageLoader;

    /**
     * Off by default, so every row is white until setItemBackground(true) is called.
     */
    boolean itemBackground = false;
    /**
     * Points at the holder of the row bound last; getView reassigns it on every call, and the
     * click handlers capture the final review, not this field.
     */
    ViewHolder holder = null;
    LanguageConf lang;

    public ReviewsAdapter(Activity context, ArrayList<ReviewBean> list, PullToRefreshListView actualListView, BeldelinReviewHttp review) {
        this.mContext = context;
        this.ls = list;
        this.mListView = actualListView;
        this.beldelinReview = review;
        asyncImageLoader = new AsyncImageLoader();
        // The language pack is read once here from UserInfo.language, so a later change to that
        // value doesn't reach this adapter's labels.
        this.lang = LanguageConf.getInstance(UserInfo.language);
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
        // The id is just the position, so a row's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no row view to recycle: inflate one, look up and size
        // its children once in initView, and keep the holder as the view's tag so recycled views
        // skip the lookups.
        if (convertView == null) {

            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.reviews_item, parent, false);
            holder = new ViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        final ReviewBean review = ls.get(position);

        holder.timeTv.setText(review.getTime());
        holder.userNameTv.setText(review.getUserName());
        holder.contentTv.setText(review.getReplyText());
        // A zero count is hidden rather than shown as 0.
        if(review.getLikeAmount() == 0){
            holder.praiseCountTv.setVisibility(View.GONE);
        }else{
            holder.praiseCountTv.setVisibility(View.VISIBLE);
        }
        holder.praiseCountTv.setText(String.valueOf(review.getLikeAmount()));
        // Row views are recycled, so every view a branch below may hide is reset to VISIBLE first;
        // otherwise a view hidden for one review would stay hidden for the next review bound to
        // the same row.
        holder.childrenLl.setVisibility(View.VISIBLE);

        holder.child2Tv.setVisibility(View.VISIBLE);
        holder.totalTv.setVisibility(View.VISIBLE);
        holder.child1Tv.setVisibility(View.VISIBLE);

        // Null or empty replies hide the whole reply box. With two or more loaded replies, the
        // first two show as name:text and the total line reads childrenAmount followed by
        // lang.reviewsNum(), so 5 replies gives "5" plus that label. When the amount is exactly 2
        // the previews already cover it and the total is hidden. With one reply only the first
        // line shows.
        if (review.getChildrenLs() == null || review.getChildrenLs().size() == 0) {
            holder.childrenLl.setVisibility(View.GONE);

        } else {
            if (review.getChildrenLs().size() >= 2) {
                String child2Name = review.getChildrenLs().get(1).getUserName();
                String child2Review = review.getChildrenLs().get(1).getReplyText();
                String child1Name = review.getChildrenLs().get(0).getUserName();
                String child1Review = review.getChildrenLs().get(0).getReplyText();
                holder.child1Tv.setText(child1Name + ":" + child1Review);
                holder.child2Tv.setText(child2Name + ":" + child2Review);
                holder.totalTv.setText(review.getChildrenAmount() + lang.reviewsNum());
                if (review.getChildrenAmount() == 2) {
                    holder.totalTv.setVisibility(View.GONE);
                }
            } else if (review.getChildrenLs().size() == 1) {
                String child1Name = review.getChildrenLs().get(0).getUserName();
                String child1Review = review.getChildrenLs().get(0).getReplyText();
                holder.child1Tv.setText(child1Name + ":" + child1Review);
                holder.child2Tv.setVisibility(View.GONE);
                holder.totalTv.setVisibility(View.GONE);
            }

        }

        String imageUrl = review.getImageUrl();

        final ImageView imageView = holder.picIv;
        // The reply id tag lets the async callback find this view later; once the view is recycled
        // for another row its tag changes, so a late image for the old row finds no match and is
        // dropped.
        imageView.setTag(review.getReplyId());

        // loadDrawable returns a drawable at once when it has one, handled below; otherwise the
        // callback runs later with the reply id passed as the last argument, and it moves to the
        // UI thread before touching views.
        Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(final Drawable imageDrawable, String imageUrl, final String replyId) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(replyId);
                        if (imageViewByTag != null) {
                            BitmapDrawable bd = (BitmapDrawable)imageDrawable;
                            if(bd != null){
                                // Both this path and the cached path cast to BitmapDrawable and
                                // round the bitmap with a border through ScreenUtil.
                                imageViewByTag.setImageDrawable(ScreenUtil.createRoundImageWithBorder(mContext, bd.getBitmap()));
                            }
                        }

                    }
                });
            }
        }, review.getReplyId());
        if (cachedImage == null) {
            // Until the image arrives the row shows defult_pic, which also clears a recycled
            // view's avatar from the previous row.
            imageView.setImageResource(R.drawable.defult_pic);
        } else {
            BitmapDrawable bd = (BitmapDrawable)cachedImage;
            imageView.setImageDrawable(ScreenUtil.createRoundImageWithBorder(mContext, bd.getBitmap()));
        }

        /**
         * 点赞
         *
         */
        if (review.isUserLike()) {
            holder.praiseIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_common_praise_highlighted_like_pressed));
        } else {
            holder.praiseIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_common_praise_highlighted_like_normal));
        }

        holder.praiseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 asks the server to add a like and -1 asks it to remove one, chosen from the
                // state shown when the user tapped.
                int islike = 1;
                if (review.isUserLike()) {
                    islike = -1;
                }
                // The dialog stays up until the callback hides it, whatever the result code.
                ScreenUtil.showProgressDialog(mContext, "", "Loading...");
                beldelinReview.setLike(review.getReplyId(), islike, new BeldelinReviewHttp.ReviewCallback() {
                    @Override
                    public void onComplete(final int retCode, Object retObject) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScreenUtil.hideProgressDialog();
                                // Only a zero retCode counts as success; for any other code the
                                // row keeps its old state. On success the flag flips and the count
                                // moves by one, floored at 0: a count of 3 becomes 2 on unlike,
                                // and 0 stays 0 rather than -1.
                                if(retCode == 0){
                                    int pos = ls.indexOf(review);
                                    if(!review.isUserLike()){
                                        ls.get(pos).setUserLike(true);
                                        ls.get(pos).setLikeAmount(review.getLikeAmount() + 1);
                                    }else{
                                        ls.get(pos).setUserLike(false);
                                        int likeAmount = (review.getLikeAmount() - 1 > 0)?(review.getLikeAmount() - 1):0;
                                        ls.get(pos).setLikeAmount(likeAmount);
                                    }
                                    // Re-runs getView for visible rows, which redraws the like
                                    // icon and count from the updated bean.
                                    notifyDataSetChanged();
                                }
                            }
                        });

                    }
                });
            }
        });

        holder.childrenLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ReviewDetailActivity.class);
                // putExtra accepts the bean only because ReviewBean is Serializable or Parcelable;
                // the detail screen reads it under the key review_data.
                intent.putExtra("review_data", review);
                mContext.startActivity(intent);

            }
        });

        // When itemBackground is on, the first row stays white and every other row gets the light
        // grey background.
        if (itemBackground) {
            if (position == 0) {
                holder.ll.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.ll.setBackgroundColor(Color.parseColor("#f8f9fb"));
            }
        } else {
            holder.ll.setBackgroundColor(Color.parseColor("#ffffff"));
        }


        // A tap on the text hands the review to the activity's setReviewId, the same call
        // giveBackListener ends with.
        holder.contentTv.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((BaseActivity)mContext).setReviewId(review);

            }
        });

        holder.contentTv.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((BaseActivity)mContext).deleteReview(review);
                // Returning true consumes the long press, so no tap event follows it.
                return true;
            }
        });
        holder.userNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name and picture taps share giveBackListener and differ only in the tag constant
                // passed to the global listener.
                giveBackListener(BeldelinReview.NMAE_CLICKED, review);

            }
        });

        holder.picIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveBackListener(BeldelinReview.IMG_CLICKED, review);
            }
        });

        // INVISIBLE rather than GONE keeps the top marker's space in every row's layout; only
        // reviews with isTop set make it visible.
        holder.topLl.setVisibility(View.INVISIBLE);
        if(review.isTop){
            holder.topLl.setVisibility(View.VISIBLE);
        }


        String ext = review.getExt();

        // ext is read as four underscore-separated fields: user type, level, editor text, color
        // index. Anything else keeps these defaults, which hide the level, VIP and editor views.
        // For example "a_3_b_1" shows Lv.3 and editor text b on ping_ed_1. String.split drops
        // trailing empty fields, so "a_3_b_" yields three parts and is ignored as a whole.
        String userType = BeldelinReview.NOMAL_USER;
        String level = "0";
        String editor = "";
        String color = "0";

        holder.levelTv.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(ext) && ext.split("_").length == 4){
            userType = ext.split("_")[0];
            level = ext.split("_")[1];
            editor = ext.split("_")[2];
            color = ext.split("_")[3];
            holder.levelTv.setText("Lv." + level);
        }

        // The level shows only when ext parsed and its level isn't "0"; "a_0_b_2" still shows
        // editor text b but hides the level.
        if(TextUtils.isEmpty(level) || TextUtils.isEmpty(ext) || "0".equals(level)){
            holder.levelTv.setVisibility(View.GONE);
        }else{
            holder.levelTv.setVisibility(View.VISIBLE);
        }
        // The VIP badge shows only when the parsed user type equals VIP_USER; the default
        // NOMAL_USER always hides it.
        if (userType.equals(BeldelinReview.VIP_USER)) {
            holder.vipTv.setVisibility(View.VISIBLE);
        } else {
            holder.vipTv.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(editor)){
            holder.editorTv.setVisibility(View.GONE);
        }else{
            holder.editorTv.setVisibility(View.VISIBLE);
            holder.editorTv.setText(editor);

            // Only color values 0 to 4 choose an editor background.
            if("0".equals(color)){
                holder.editorTv.setBackgroundResource(R.drawable.ping_ed_0);
            }
            if("1".equals(color)){
                holder.editorTv.setBackgroundResource(R.drawable.ping_ed_1);
            }
            if("2".equals(color)){
                holder.editorTv.setBackgroundResource(R.drawable.ping_ed_2);
            }
            if("3".equals(color)){
                holder.editorTv.setBackgroundResource(R.drawable.ping_ed_3);
            }
            if("4".equals(color)){
                holder.editorTv.setBackgroundResource(R.drawable.ping_ed_4);
            }
        }
        return convertView;
    }

    /**
     * Passes the tag, user name and user id to the global BeldelinReview listener when one is
     * registered, then always hands the review to the hosting activity.
     */
    private void giveBackListener(int tag,ReviewBean review){
        if(BeldelinReview.listener != null){
            BeldelinReview.listener.onComplete(tag, review.userName, review.userId);
        }

        ((BaseActivity)mContext).setReviewId(review);
    }




    /**
     * Sizes and margins are set here in dp through dip2px, overriding the layout file's values for
     * those attributes. Text sizes are given in pixels from DensityUtil.dp2px, so they scale with
     * screen density but not with the user's font size setting. Each LayoutParams cast requires
     * that view's parent in reviews_item to be the matching LinearLayout or RelativeLayout.
     */
    private void initView(View convertView, ViewHolder holder) {
        holder.picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
        LinearLayout.LayoutParams picLL = (LinearLayout.LayoutParams) holder.picIv.getLayoutParams();
        picLL.height = dip2px(45);
        picLL.width = dip2px(45);
        picLL.setMargins(dip2px(10), 0, dip2px(14), 0);
        holder.picIv.setLayoutParams(picLL);

        holder.userNameTv = (TextView) convertView.findViewById(R.id.userName_tv);
        LinearLayout.LayoutParams nameLL = (LinearLayout.LayoutParams) holder.userNameTv.getLayoutParams();
        nameLL.height = dip2px(24);
        holder.userNameTv.setLayoutParams(nameLL);


        holder.contentTv = (ExpandTextView) convertView.findViewById(R.id.content_tv);
        LinearLayout.LayoutParams contentLL = (LinearLayout.LayoutParams) holder.contentTv.getLayoutParams();
        contentLL.setMargins(0, dip2px(12), dip2px(40), dip2px(12));
        holder.contentTv.setLayoutParams(contentLL);


        holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);

        holder.praiseIv = (ImageView) convertView.findViewById(R.id.praise_iv);
        RelativeLayout.LayoutParams praiseIvLL = (RelativeLayout.LayoutParams) holder.praiseIv.getLayoutParams();
        praiseIvLL.setMargins(0, 0, 10, 0);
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
        bottomRl.setMargins(0, dip2px(5), 0, dip2px(10));
        holder.bottomRl.setLayoutParams(bottomRl);


        holder.childrenLl = (LinearLayout) convertView.findViewById(R.id.children_ll);
        LinearLayout.LayoutParams childrenLayout = (LinearLayout.LayoutParams) holder.childrenLl.getLayoutParams();
        // Padding belongs to the view itself while margins belong to its params, so the padding is
        // set directly and the margins go through setLayoutParams.
        holder.childrenLl.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(5));
        childrenLayout.setMargins(0, 0, dip2px(15), dip2px(12));
        holder.childrenLl.setLayoutParams(childrenLayout);


        holder.child1Tv = (TextView) convertView.findViewById(R.id.child1_tv);
        holder.child2Tv = (TextView) convertView.findViewById(R.id.child2_tv);
        holder.totalTv = (TextView) convertView.findViewById(R.id.total_tv);
        holder.reviewLL = (LinearLayout) convertView.findViewById(R.id.review_ll);

        holder.praiseRl = (RelativeLayout) convertView.findViewById(R.id.praise_rl);
        RelativeLayout.LayoutParams praiseRl = (RelativeLayout.LayoutParams) holder.praiseRl.getLayoutParams();
        praiseRl.width = dip2px(80);
        praiseRl.height = dip2px(25);
        holder.praiseRl.setLayoutParams(praiseRl);

        // These run once per inflated row, so recycled rows keep the sizes without repeating the
        // work in getView.
        holder.userNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
        holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));

        holder.praiseCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));

        holder.child1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
        holder.child2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
        holder.totalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));

        holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
        holder.topLl = (LinearLayout) convertView.findViewById(R.id.top_ll);

        holder.levelTv = (TextView) convertView.findViewById(R.id.level_tv);
        holder.levelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));

        holder.vipTv = (TextView) convertView.findViewById(R.id.vip_tv);
        holder.vipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));
        LinearLayout.LayoutParams vipLL = (LinearLayout.LayoutParams) holder.vipTv.getLayoutParams();
        vipLL.height = dip2px(18);
        vipLL.width = dip2px(50);
        vipLL.setMargins(0, dip2px(2), 0, 0);
        holder.vipTv.setLayoutParams(vipLL);

        holder.editorTv = (TextView) convertView.findViewById(R.id.editor_tv);
        holder.editorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
        holder.editorTv.setPadding(dip2px(12),0, dip2px(12), 0);
        LinearLayout.LayoutParams editorLL = (LinearLayout.LayoutParams) holder.editorTv.getLayoutParams();
        editorLL.height = dip2px(20);
        editorLL.setMargins(dip2px(6), 0, 0, 0);
        holder.editorTv.setLayoutParams(editorLL);
    }


    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of once per
     * bind; getView reads it back from the row view's tag.
     */
    static class ViewHolder {
        LinearLayout ll;
        LinearLayout topLl;
        ImageView picIv;     //照片
        TextView userNameTv; //用户名
        ExpandTextView contentTv;//内容
        TextView timeTv;     //时间
        TextView praiseCountTv; //点赞数
        ImageView praiseIv;//点赞图标
        RelativeLayout bottomRl;
        LinearLayout childrenLl;
        TextView child1Tv;
        TextView child2Tv;
        TextView totalTv;
        LinearLayout reviewLL;
        RelativeLayout praiseRl;
        TextView vipTv;
        TextView editorTv;
        TextView levelTv;
    }

    /**
     * The new value only affects rows as getView binds them again, so rows already on screen keep
     * their color until redrawn.
     */
    public void setItemBackground(boolean itemBackground) {
        this.itemBackground = itemBackground;
    }

    /**
     * Converts dp to pixels using the screen density and rounds by adding 0.5 before truncating;
     * 45 dp at density 1.5 gives 67.5 + 0.5 = 68 px, and at density 2.0 gives 90.5, truncated to
     * 90 px.
     */
    private int dip2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
