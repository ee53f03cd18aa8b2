/*
 * Shows one review and its replies in a pull-to-refresh list, lets the user post a reply, and
 * offers delete or report on a long press. onCreate reads the root review from the intent, sizes
 * the views and wires listeners, then loads page one. GetDataTask fetches a page and appends it to
 * mListItems, and the handler then refreshes the adapter and releases the islock guard so another
 * load can start. Tapping a row sets the reply target and opens the keyboard.
 * keyboardLayoutListener resets the target when the keyboard closes with the box empty.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.adapter.ReviewsAdapter;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class ReviewDetailActivity extends BaseActivity {

    private Activity mContext;

    private PullToRefreshListView mPullRefreshListView;

    private BeldelinReviewHttp beldelinReview;
    private ReviewsAdapter mAdapter;
    private ArrayList<ReviewBean> mListItems;
    private RelativeLayout titleLl;
    private Button backBtn;
    private TextView titleTv;
    private LinearLayout editLl;

    /**
     * Number of replies under the root review, taken from its children amount and used only to
     * work out totalPage.
     */
    private int totalAmount = 0;
    private int totalPage = 0;
    /**
     * One-based number of the next page to request; it rises only after a non-empty page arrives,
     * and a refresh sets it back to 1.
     */
    private int page = 1;
    private int pageSize = 10;
    LanguageConf lang;
    private ReviewBean rootReview;
    ReviewBean review;
    String reviewId = "0";
    /**
     * Load guard: true means no GetDataTask is running; getData clears it and the handler sets it
     * again after each load.
     */
    Boolean islock = true;
    private Boolean canSend = true;
    /**
     * Shared between GetDataTask.doInBackground, which creates it and fills it from the list
     * callback, and the task's return value handed to onPostExecute.
     */
    ArrayList ls;



    /**
     * Runs on the main thread after a load or a delete: it ends the pull-to-refresh animation,
     * redraws the rows and unlocks getData; what 1 means rows were received (clear background),
     * what 2 means an empty page (reload background).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPullRefreshListView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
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


    private EditText editText;
    private RelativeLayout backRl;
    private TextView sendBtn;
    RelativeLayout rootRl;
    /**
     * Kept in a field so onDestroy can dismiss a menu that is still showing.
     */
    Dialog bottomDialog = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_review_detail);
        BeldelinReview.addActiviy(this);

        lang = LanguageConf.getInstance(UserInfo.language);

        mContext = this;

        // The caller must put the root ReviewBean under "review_data"; it becomes row 0, with its
        // top flag cleared and its children list replaced by an empty one.
        rootReview = (ReviewBean) getIntent().getSerializableExtra("review_data");
        rootReview.setTop(false);
        rootReview.setChildrenLs(new ArrayList<ReviewBean>());
        mListItems = new ArrayList<>();
        mListItems.add(rootReview);
        totalAmount = rootReview.getChildrenAmount();
        // Rounds up to whole pages: 23 replies with pageSize 10 gives 23 / 10 + 1 = 3 pages, 20
        // gives 2, and 0 gives 0, so the first end-of-list event already reports no more reviews.
        if (totalAmount % pageSize == 0) {
            totalPage = totalAmount / pageSize;
        } else {
            totalPage = totalAmount / pageSize + 1;
        }

        titleLl = (RelativeLayout) findViewById(R.id.title_ll);
        titleLl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(50)));

        backBtn = (Button) findViewById(R.id.back_btn);
        RelativeLayout.LayoutParams backBtnLp = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        backBtnLp.setMargins(dip2px(15), 0, 0, 0);
        backBtnLp.width = dip2px(15);
        backBtnLp.height = dip2px(25);
        backBtn.setLayoutParams(backBtnLp);
        // The button itself takes no clicks; the back action is the listener on backRl below,
        // which closes the screen.
        backBtn.setClickable(false);

        backRl = (RelativeLayout) findViewById(R.id.back_rl);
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

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(18));
        titleTv.setText(lang.DetailPageTitle());

        sendBtn = (TextView) findViewById(R.id.send_btn);
        LinearLayout.LayoutParams sendBtnLp = (LinearLayout.LayoutParams) sendBtn.getLayoutParams();
        sendBtnLp.setMargins(0,0,dip2px(5), 0);
        sendBtn.setLayoutParams(sendBtnLp);
        sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
        sendBtn.setText(lang.addReview());
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a post is waiting for its callback, taps do nothing, and an empty box is
                // ignored too.
                if (!canSend) {
                    canSend = false;
                } else if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // No second post until this one calls back.
                    canSend = false;
                    ScreenUtil.showProgressDialog(mContext, "", "Loading...");
                    SpannableString str = new SpannableString(editText.getText());
                    String reviewText;
                    String uname;
                    // With no tapped row the mention names the root review's author, otherwise the
                    // tapped reply's author.
                    if (review == null) {
                        uname = rootReview.getUserName();
                    } else {
                        uname = review.getUserName();
                    }
                    // Example: replying to a row by "ann" with "hi" sends "@ann: hi"; the prefix
                    // is dropped when the target is the root review or no target is set ("0").
                    reviewText = "@" + uname + ": " + str;
                    if (reviewId.equals(rootReview.getReplyId()) || reviewId.equals("0")) {
                        reviewText = str.toString();
                    }
                    // The reply is always filed under the root review's reply id, whatever row was
                    // tapped; the target only changes the text. The list is not reloaded
                    // afterwards, so the new reply shows up on the next refresh.
                    beldelinReview.addReview(reviewText, rootReview.getReplyId(), UserInfo.itemId, new BeldelinReviewHttp.ReviewCallback() {
                        @Override
                        public void onComplete(final int retCode, Object retObject) {
                            // Sending is re-enabled on the callback's own thread, before the UI
                            // work, for success and failure alike.
                            canSend = true;
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenUtil.hideProgressDialog();
                                    if (retCode == 0) {
                                        Toast.makeText(mContext, lang.addReviewSuccess(), Toast.LENGTH_LONG).show();
                                        hideSoftKeyBoard(editText.getWindowToken());
                                        editText.setText("");
                                    } else {
                                        Toast.makeText(mContext, lang.addReviewFailed(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        editLl = (LinearLayout) findViewById(R.id.edit_ll);
        LinearLayout.LayoutParams llLp = (LinearLayout.LayoutParams) editLl.getLayoutParams();
        llLp.height = dip2px(40);
        llLp.setMargins(dip2px(10), dip2px(5), dip2px(15), dip2px(5));
        editLl.setLayoutParams(llLp);
        editLl.setPadding(dip2px(10), 0, 0, 0);

        editText = (EditText) findViewById(R.id.edit_et);
        LinearLayout.LayoutParams editTextLp = (LinearLayout.LayoutParams) editText.getLayoutParams();
        editTextLp.setMargins(dip2px(10), dip2px(2), 0, dip2px(2));
        editText.setLayoutParams(editTextLp);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
        editText.setHint(lang.defaultEditHint());
        // Returning false lets the EditText handle the touch normally; only the cursor that
        // hideSoftKeyBoard hid is shown again.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    editText.setCursorVisible(true);
                }
                return false;
            }
        });

        // Bottom margin in dp that keeps the list clear of the input bar, with 50 more dp when the
        // device has a navigation bar.
        int marginBtm = 50;
        if (ScreenUtil.checkDeviceHasNavigationBar(this)) {
            marginBtm = marginBtm + 50;
        }
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        RelativeLayout.LayoutParams lslp = (RelativeLayout.LayoutParams) mPullRefreshListView.getLayoutParams();
        lslp.setMargins(0, 0, 0, dip2px(marginBtm));

        mPullRefreshListView.setLayoutParams(lslp);

        beldelinReview = BeldelinReviewHttp.getInstance(this);

        // 获取评论首页的回调方法
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Setting page to 1 makes onPostExecute clear the list and rebuild it from the
                // root review plus the first page.
                page = 1;
                getData();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // page counts from 1, so it passes totalPage only after every page has loaded;
                // with 3 pages, the fourth end-of-list event shows the message.
                if (page > totalPage) {
                    Utils.showMessage(mContext, lang.noMoreReviews());
                } else {
                    getData();
                }
            }
        });

        // The adapter keeps a reference to mListItems, so the list is changed in place and only
        // notifyDataSetChanged is needed afterwards.
        mAdapter = new ReviewsAdapter(this, mListItems, mPullRefreshListView, beldelinReview);
        mAdapter.setItemBackground(true);

        mPullRefreshListView.setAdapter(mAdapter);

        mPullRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted to turn the list position into an index of mListItems, so
                // position 1 is the root review at index 0.
                deleteReview(mListItems.get(position - 1));
                return true;
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position-to-index offset as the long-click listener.
                setReviewId(mListItems.get(position - 1));
            }
        });

        rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        // Watches layout changes of the root layout to tell when the soft keyboard opens or
        // closes.
        rootRl.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // When the EditText has no window token yet, only its cursor is hidden.
        hideSoftKeyBoard(editText.getWindowToken());

        // page is still 1 here, so this first load also rebuilds the list from rootReview.
        getData();
    }

    @Override
    public void deleteReview(ReviewBean review) {
        // Long-pressing a row opens the bottom menu for that review.
        showDialog(review);
    }

    private void getData() {
        // While a load is running the call is dropped, so pull-to-refresh and end-of-list events
        // cannot start two tasks at once.
        if (!islock) {
            islock = false;
        } else {
            islock = false;
            ScreenUtil.showProgressDialog(this, "", "Loading...");
            new GetDataTask().execute();
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<ReviewBean>> {

        @Override
        protected ArrayList<ReviewBean> doInBackground(Void... params) {
            // The list is returned right after getReviewsList returns, so it holds only what the
            // callback has added by then; a non-zero retCode or null reviews leaves it empty.
            ls = new ArrayList();
            beldelinReview.getReviewsList(UserInfo.itemId, "new", rootReview.getReplyId(), page + "", pageSize + "",  new BeldelinReviewHttp.GetReviewCallback() {
                @Override
                public void onComplete(int retCode, ArrayList<ReviewBean> reviews, ArrayList<ReviewBean> topls) {
                    if (retCode == 0 && reviews != null) {
                        for (int i = 0; i < reviews.size(); i++) {
                            ls.add(reviews.get(i));
                        }
                    } else {
                        System.out.println("beldelin：get error recode："+retCode);
                    }
                }
            });
            return ls;
        }
        @Override
        protected void onPostExecute(ArrayList<ReviewBean> reviewBeans) {
            super.onPostExecute(reviewBeans);
            ScreenUtil.hideProgressDialog();
            // A first-page result replaces every row but the root review, which is added back at
            // index 0.
            if (page == 1) {
                mListItems.removeAll(mListItems);
                mListItems.add(rootReview);
            }
            // An empty page leaves page unchanged, so the next end-of-list event asks for the same
            // page again.
            if (reviewBeans.size() > 0) {
                page++;
                mListItems.addAll(reviewBeans);
                handler.sendEmptyMessage(1);
                System.out.println("beldelin：get error reviewBeans："+reviewBeans.size());
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Builds a bottom-anchored menu, 16 dp narrower than the screen and 8 dp above its bottom
     * edge, with one action for the given review and a cancel entry.
     */
    public void showDialog(final ReviewBean review) {
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_circle, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16f);
        params.bottomMargin = DensityUtil.dp2px(this, 8f);
        contentView.setLayoutParams(params);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView deleteTv = (TextView) contentView.findViewById(R.id.delete_tv);
        deleteTv.setClickable(true);
        deleteTv.setText(lang.deleteBtn());
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                showDeleteDialog(review);
            }
        });
        TextView reportTv = (TextView) contentView.findViewById(R.id.report_tv);
        reportTv.setClickable(true);
        reportTv.setText(lang.reportTitle());
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // The report screen gets the review under the same "review_data" key this activity
                // reads.
                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("review_data", review);
                startActivity(intent);
            }
        });
        View line = contentView.findViewById(R.id.line);
        // The review's author sees only Delete; any other user sees only Report; the divider line
        // is hidden in both cases.
        if (!UserInfo.userId.equals(review.getUserId())) {
            reportTv.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            reportTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        }
        TextView cancelTv = (TextView) contentView.findViewById(R.id.cancel_tv);
        cancelTv.setClickable(true);
        cancelTv.setText(lang.cancelBtn());
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }

    /**
     * Asks for confirmation and only then calls the server; the list changes only when retCode is
     * 0.
     */
    public void showDeleteDialog(final ReviewBean review) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(lang.deleteDialogContent());
        builder.setNegativeButton(lang.cancelBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(lang.okBtn(), new DialogInterface.OnClickListener() {
            @Override    //点击确定
            public void onClick(DialogInterface dialog, int which) {
                beldelinReview.deleteReview(review.getReplyId(), new BeldelinReviewHttp.ReviewCallback() {
                    @Override
                    public void onComplete(int retCode, Object retObject) {
                        if (retCode == 0) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The deleted item is removed on the UI thread first and then
                                    // the handler is signalled, so the adapter sees the new list.
                                    mListItems.remove(review);
                                    // Message 1 also ends any refresh animation and releases the
                                    // islock guard, as after a load.
                                    handler.sendEmptyMessage(1);
                                    Toast.makeText(mContext, lang.deleteSuccess(), Toast.LENGTH_SHORT).show();
                                    // Deleting the root review leaves nothing to show, so the
                                    // screen closes.
                                    if (rootReview.replyId.equals(review.replyId)) {
                                        mContext.finish();
                                    }
                                }
                            });
                        } else {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, lang.deleteFailed(), Toast.LENGTH_SHORT).show();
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

    /**
     * Hides the keyboard only when a window token is given, but hides the cursor in every case.
     */
    private void hideSoftKeyBoard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        editText.setCursorVisible(false);
    }

    /**
     * Focus is made possible and requested before showSoftInput, so the keyboard opens for this
     * EditText.
     */
    private void showSoftKeyBoard() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.showSoftInput(editText, 0);

    }

    /**
     * True once the keyboard has been seen open since the last reply target was chosen; it gates
     * the reset in keyboardLayoutListener.
     */
    private boolean keyboardShown = false;

    @Override
    public void setReviewId(ReviewBean review) {
        this.review = review;
        // Clearing keyboardShown means the keyboard-closed reset cannot fire until the keyboard
        // has opened again for this new target.
        keyboardShown = false;
        reviewId = review.getReplyId();
        editText.setHint("@" + review.getUserName() + ":");
        showSoftKeyBoard();
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs on every global layout pass, so it also runs each time the keyboard opens or
            // closes.
            hideStateBar();
            Rect r = new Rect();
            //获取当前界面可视部分
            rootRl.getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = rootRl.getRootView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - r.bottom;
            // A gap above 200 px between the root view's bottom and the visible frame counts as
            // the keyboard being open. keyboardShown records that it was open at least once since
            // the last reply target was chosen.
            if (heightDifference > 200) {
                keyboardShown = true;
            } else {
                // Example: after tapping a reply by "bob" the keyboard opens and keyboardShown
                // becomes true; if it closes with the box empty, the target goes back to the root
                // review and the default hint. If text was typed, the target stays.
                if (keyboardShown && TextUtils.isEmpty(editText.getText().toString())) {
                    review = null;
                    editText.setHint(lang.defaultEditHint());
                    reviewId = "0";
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the menu here keeps it from outliving the activity window.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        // Matches the addActiviy call made in onCreate.
        BeldelinReview.removieActivity(this);
    }
}
