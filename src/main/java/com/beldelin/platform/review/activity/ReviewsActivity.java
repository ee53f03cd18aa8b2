/*
 * Hosts a two-tab pager of review lists (new and hot) above an input row for posting a review or a
 * reply. onCreate sets the layout, registers the activity with BeldelinReview, loads localized tab
 * titles, starts token initialization when no token is held, then initView sizes the views in dp
 * and wires their listeners. The fields reviewId and curReview are shared: setReviewId switches
 * the input into reply mode, a global-layout listener switches it back to new-review mode once the
 * keyboard closes with empty text, and the send handler reads both. The canSend flag blocks a
 * second send until the request's callback arrives.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.fragment.HotReviewsFragment;
import com.beldelin.platform.review.fragment.NewReviewsFragment;
import com.beldelin.platform.review.navigationbar.ViewPagerAdapter;
import com.beldelin.platform.review.navigationbar.bar.TabNavitationLayout;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.review.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewsActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners below can start activities and call
     * runOnUiThread.
     */
    private Activity mContext;

    /**
     * 直接的view
     **/
    private ImageButton exitBtn;                                //退出
    private ImageButton toMyReviews;                            //到我的评论界面
    private ViewPager viewPager;                                //ViewPage
    private TabNavitationLayout tabNavitationLayout;            //布局条
    /**
     * Filled in onCreate before initView hands it to the tab bar; index 0 is the new tab and index
     * 1 the hot tab, the same order as the fragments list.
     */
    private String[] titles = new String[2];                     //ViewPage所用的titles
    /**
     * List order equals pager position, because deleteReview picks the fragment by the pager's
     * current item.
     */
    private List fragments;                                     //ViewPager的adapter需要，fragment的list
    private ViewPagerAdapter viewPagerAdapter;                   //ViewPager的adapter
    private EditText editText;                                  //输入框
    private TextView sendBtn;                                   //发送按钮
    private LinearLayout editLl;                                //edit的linear
    private RelativeLayout rootRl;                              //根布局

    /**
     * The review being replied to; it is passed to ReviewDetailActivity after a successful reply
     * and is set back to null when the input returns to new-review mode.
     */
    public ReviewBean curReview;// 需要的信息Review实体

    /**
     * True while no addReview request is in flight; the send handler sets it to false and the
     * request callback sets it back to true.
     */
    private Boolean canSend = true;


    LanguageConf lang;

    /**
     * 网络请求类
     **/
    private BeldelinReviewHttp beldelinReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setContentView(R.layout.activity_reviews);

        // Registration here is paired with removieActivity in onDestroy.
        BeldelinReview.addActiviy(this);
        mContext = this;

        //语言
        lang = LanguageConf.getInstance(UserInfo.language);
        //viewPager标题
        titles[0] = lang.titleNew();
        titles[1] = lang.titleHot();

        //评论数据获取
        beldelinReview = BeldelinReviewHttp.getInstance(this);
        // Initialization only runs when no token is held; its callback ignores the result, and the
        // UI is built without waiting for it.
        if (TextUtils.isEmpty(beldelinReview.getToken())) {
            beldelinReview.init(BeldelinReview.getExts(), new BeldelinReviewHttp.ReviewCallback() {
                public void onComplete(int retCode, Object retObject) {
                }
            });
        }

        // initView has to run first, because it assigns editText, which hideSoftKeyBoard
        // dereferences.
        initView();

        //程序启动，键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideSoftKeyBoard(editText.getWindowToken());
    }

    private void initView() {
        // The pager gets a 50 dp bottom margin, or 100 dp when ScreenUtil reports a navigation
        // bar.
        int marginBtm = 50;
        if (ScreenUtil.checkDeviceHasNavigationBar(this)) {
            marginBtm += 50;
        }

        //ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        RelativeLayout.LayoutParams lps_viewpage = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lps_viewpage.setMargins(0, 0, 0, dip2px(marginBtm));
        viewPager.setLayoutParams(lps_viewpage);

        //布局条
        tabNavitationLayout = (TabNavitationLayout) findViewById(R.id.bar);
        // The tab bar is 200 by 35 dp, centered, with 5 dp top and bottom margins.
        RelativeLayout.LayoutParams barLPs = new RelativeLayout.LayoutParams(dip2px(200), dip2px(35));
        barLPs.addRule(RelativeLayout.CENTER_IN_PARENT);
        barLPs.setMargins(0, dip2px(5), 0, dip2px(5));
        //viewPager设置适配器
        fragments = new ArrayList();
        fragments.add(new NewReviewsFragment());
        fragments.add(new HotReviewsFragment());
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        // titles and fragments have to stay in the same order so each tab label matches its page.
        tabNavitationLayout.setViewPager(this, titles, viewPager, R.drawable.drawable_left, R.drawable.drawable_mid, R.drawable.drawable_right, R.color.color_282d31, R.color.color_ffffff, 14, 0, 1.0f, true);
        tabNavitationLayout.setLayoutParams(barLPs);

        //exitBtn,退出按钮
        exitBtn = (ImageButton) findViewById(R.id.exit_btn);
        RelativeLayout.LayoutParams exitBtnLPs = (RelativeLayout.LayoutParams) exitBtn.getLayoutParams();
        exitBtnLPs.width = dip2px(22);
        exitBtnLPs.height = dip2px(22);
        exitBtnLPs.addRule(RelativeLayout.CENTER_VERTICAL);
        exitBtnLPs.setMargins(dip2px(20), 0, 0, 0);
        exitBtn.setLayoutParams(exitBtnLPs);

        //点击事件
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //所有评论里面，点击个人评论的按钮
        toMyReviews = (ImageButton) findViewById(R.id.goMyReviews_btn);
        RelativeLayout.LayoutParams messageLPs = (RelativeLayout.LayoutParams) toMyReviews.getLayoutParams();
        messageLPs.height = dip2px(25);
        messageLPs.width = dip2px(25);
        messageLPs.setMargins(0, 0, dip2px(30), 0);
        toMyReviews.setLayoutParams(messageLPs);
        //点击事件
        toMyReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, MyReviewsActivity.class);
                mContext.startActivity(intent);
            }
        });

        //个人评论是否关闭
        if (UserInfo.isHideMine) {
            toMyReviews.setVisibility(View.GONE);
        }


        //发送按钮
        sendBtn = (TextView) findViewById(R.id.send_btn);
        LinearLayout.LayoutParams sendBtnLPs = (LinearLayout.LayoutParams) sendBtn.getLayoutParams();
        sendBtnLPs.setMargins(0, 0, dip2px(5), 0);
        sendBtn.setLayoutParams(sendBtnLPs);
        // The size is set in pixels from a 16 dp conversion, so it scales with density but not
        // with the user's font scale.
        sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
        sendBtn.setText(lang.addReview());
        //点击事件
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is in flight the click changes nothing, because the flag is
                // already false.
                if (!canSend) {
                    canSend = false;
                } else {
                    // Empty input sends no request and leaves canSend true.
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        // 请求返回前不允许重复发送
                        canSend = false;
                        ScreenUtil.showProgressDialog(mContext, "", "Loading...");
                        // Copying into a SpannableString and calling toString yields the plain
                        // text without spans.
                        String sendString = new SpannableString(editText.getText()).toString();
                        // A reviewId of "0" posts a new review for UserInfo.itemId; any other
                        // value posts a reply to that id.
                        beldelinReview.addReview(sendString, reviewId, UserInfo.itemId, new BeldelinReviewHttp.ReviewCallback() {
                            @Override
                            public void onComplete(final int retCode, Object retObject) {
                                // The flag is reset before switching threads, so it is restored on
                                // both success and failure; the UI work is posted with
                                // runOnUiThread because it touches views.
                                canSend = true;
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScreenUtil.hideProgressDialog();
                                        if (retCode == 0) {
                                            Toast.makeText(mContext, lang.addReviewSuccess(), Toast.LENGTH_LONG).show();
                                            //发布后，键盘消失
                                            hideSoftKeyBoard(editText.getWindowToken());
                                            //清空输入文字
                                            editText.setText("");
                                            //如果是回复，则跳转回复详情页
                                            if (!reviewId.equals("0")) {
                                                Intent intent = new Intent(mContext, ReviewDetailActivity.class);
                                                intent.putExtra("review_data", curReview);
                                                mContext.startActivity(intent);
                                            }
                                        } else {
                                            Toast.makeText(mContext, lang.addReviewFailed(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });


        //输入区域布局
        editLl = (LinearLayout) findViewById(R.id.edit_ll);
        LinearLayout.LayoutParams circleLPs = (LinearLayout.LayoutParams) editLl.getLayoutParams();
        circleLPs.height = dip2px(40);
        circleLPs.setMargins(dip2px(10), dip2px(5), dip2px(15), dip2px(5));
        editLl.setLayoutParams(circleLPs);
        editLl.setPadding(dip2px(10), 0, 0, 0);


        //输入框
        editText = (EditText) findViewById(R.id.edit_et);
        LinearLayout.LayoutParams editLPs = (LinearLayout.LayoutParams) editText.getLayoutParams();
        editLPs.setMargins(dip2px(10), dip2px(2), 0, dip2px(2));
        editText.setLayoutParams(editLPs);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
        editText.setHint(lang.defaultEditHint());
        //点击事件
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN restores the cursor that hideSoftKeyBoard hid; returning false lets
                // the EditText still handle the touch, so focus and the keyboard behave normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    editText.setCursorVisible(true);// 再次点击显示光标
                }
                hideStateBar();
                return false;
            }
        });


        //根布局
        rootRl = (RelativeLayout) findViewById(R.id.root_rl);

        //软键盘事件
        rootRl.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);


    }


    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard(IBinder token) {
        // When the token is null, for example before the view is attached, the IME call is skipped
        // but the cursor is still hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        editText.setCursorVisible(false);// 隐藏光标
    }

    /**
     * 显示软件盘
     */
    private void showSoftKeyBoard() {
        // The field is made focusable and given focus first, because showSoftInput only opens the
        // keyboard for a focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);// 显示光标
        InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        im.showSoftInput(editText, 0);
        hideStateBar();
    }

    /**
     * Runs on every layout pass of the root view and detects the keyboard by how much the visible
     * window frame shrinks.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            hideStateBar();
            //判断窗口可见区域大小
            Rect r = new Rect();
            //获得窗口可见大小
            rootRl.getWindowVisibleDisplayFrame(r);
            //获得键盘高度
            int heightDiff = rootRl.getRootView().getHeight() - r.bottom;
            if (heightDiff > 200) {
                keyboardShown = true;
                hideStateBar();
            } else if (keyboardShown) {
                //回复状态下关闭，按默认规则
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    curReview = null;
                    editText.setHint(lang.defaultEditHint());
                    reviewId = "0";
                }
            }
        }
    };

    /**
     * Becomes true once a keyboard-sized gap is seen; setReviewId clears it so that a layout pass
     * before the keyboard finishes opening cannot wipe the reply target it just set.
     */
    boolean keyboardShown = false;

    //回复目标评论的id，"0"表示发表新评论
    public String reviewId = "0";

    /**
     * 刷新评论框的id
     *
     * @param review
     */
    @Override
    public void setReviewId(ReviewBean review) {
        // Shows the keyboard, stores the review, takes the id to reply to from getReplyId, and
        // changes the hint to "@" followed by the user name and a colon, for example "@amy:".
        showSoftKeyBoard();
        keyboardShown = false;
        curReview = review;
        reviewId = review.getReplyId();
        editText.setHint("@" + review.getUserName() + ":");
    }

    /**
     * 删除某条评论
     */
    @Override
    public void deleteReview(ReviewBean review) {
        // The currently visible page decides which fragment removes the review; every entry in
        // fragments has to be a BaseFragment for the cast to succeed.
        int pos = viewPager.getCurrentItem();
        ((BaseFragment) fragments.get(pos)).deleteReview(review);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the BeldelinReview list that onCreate added this activity to.
        super.onDestroy();
        BeldelinReview.removieActivity(this);
    }
}
