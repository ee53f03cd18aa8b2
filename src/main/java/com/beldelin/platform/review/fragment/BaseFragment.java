/*
 * Shows a paged, pull-to-refresh list of reviews for the item in UserInfo.itemId, and lets the
 * user delete their own reviews or report other people's. onCreateView asks the server for the
 * review count to work out totalPage. It then wires the refresh, load-more, click and long-click
 * listeners and starts the first load, calling init first when no token is held. Each load goes
 * through getData, which takes the islock flag, and GetDataTask, whose onPostExecute merges the
 * results into mListItems and advances page. The handler is the shared completion point: it ends
 * the refresh animation, redraws the adapter and releases islock, while subclasses set type to
 * pick which list the server returns.
 */
package com.beldelin.platform.review.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.adapter.ReviewsAdapter;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class BaseFragment extends Fragment {

    public PullToRefreshListView mPullRefreshListView;
    public ArrayList<ReviewBean> mListItems;
    public ReviewsAdapter mAdapter;

    public BeldelinReviewHttp beldelinReview;
    private LanguageConf lang;

    public int totalAmount = 0;
    public int totalPage = 0;
    /**
     * Next page to request, counting from 1; it advances only after a load returns at least one
     * review, and pull-to-refresh resets it to 1.
     */
    public int page = 1;
    public int pageSize = 10;
    public String type = "";
    /**
     * True means no load is running: getData sets it false before starting a task, and only the
     * handler sets it back to true.
     */
    boolean islock = true;

    // loaded page of reviews and top reviews
    ArrayList ls, topLs;

    /**
     * Every message, whatever its what, ends the refresh animation, redraws the list and frees
     * islock; what 1 clears the background after rows arrived, and what 2 shows the reload
     * background when a load returned nothing.
     */
    public Handler handler = new Handler() {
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
                default:
                    break;
            }
        }
    };
    /**
     * Holds the most recent action sheet so onDestroy can dismiss it if it is still showing; each
     * showDialog call replaces it.
     */
    Dialog bottomDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        lang = LanguageConf.getInstance(UserInfo.language);

        View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);

        // get total amount
        beldelinReview = BeldelinReviewHttp.getInstance(getContext());
        // Until this callback sets totalPage, or if retCode is nonzero, totalPage stays 0, so page
        // 1 already exceeds it and load-more only reports that there are no more reviews.
        beldelinReview.getReviewAmount(UserInfo.itemId, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int retCode, Object retObject) {

                if (retCode == 0) {
                    totalAmount = Integer.parseInt(retObject.toString());
                    // Rounds up to whole pages: 23 reviews with pageSize 10 gives 23 / 10 + 1 = 3
                    // pages, while 20 reviews give exactly 2.
                    if (totalAmount % pageSize == 0) {
                        totalPage = totalAmount / pageSize;
                    } else {
                        totalPage = totalAmount / pageSize + 1;
                    }
                }
            }
        });

        // pull to refresh
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restarting at page 1 makes onPostExecute clear the old rows before it adds the
                // new ones.
                page = 1;
                getData();
            }
        });

        // auto load more
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // page already points past the last loaded page, so with totalPage 3 the message
                // appears once pages 1 to 3 have loaded and page has become 4.
                if (page > totalPage) {
                    Utils.showMessage(getActivity(), lang.noMoreReviews());
                } else {
                    getData();
                }
            }
        });

        // Adding Data to ListView
        mListItems = new ArrayList<ReviewBean>();
        mAdapter = new ReviewsAdapter(getActivity(), mListItems, mPullRefreshListView, beldelinReview);
        mPullRefreshListView.setAdapter(mAdapter);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The listener maps the clicked position to an mListItems index by subtracting one, so
            // position 1 selects the first review.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ReviewsActivity) getActivity()).setReviewId(mListItems.get(position - 1));
            }
        });

        // delete review
        mPullRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press, so the click listener does not also fire;
            // the sheet then offers delete or report depending on who wrote the review.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteReview(mListItems.get(position - 1));
                return true;
            }
        });

        // review list
        if (TextUtils.isEmpty(beldelinReview.getToken())) {
            // With no token yet, the first load waits for init, and its callback calls getData
            // whatever retCode it receives.
            beldelinReview.init(BeldelinReview.getExts(), new BeldelinReviewHttp.ReviewCallback() {
                @Override
                public void onComplete(int retCode, Object retObject) {
                    getData();
                }
            });
        } else {
            getData();
        }
        return rootView;
    }

    public void deleteReview(ReviewBean review) {
        showDialog(review);
    }

    /**
     * While islock is false a load is already running and the call does nothing, so refresh or
     * scroll events during a load are dropped; the handler sets islock back to true, which
     * onPostExecute and onResume both trigger.
     */
    private void getData() {
        if (!islock) {
            islock = false;
        } else {
            islock = false;
            ScreenUtil.showProgressDialog(getActivity(), "", "Loading...");
            new GetDataTask().execute();
        }

    }

    /**
     * Fetches the page numbered by page for the current type, then hands the collected reviews to
     * onPostExecute on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<ReviewBean>> {

        @Override
        protected ArrayList<ReviewBean> doInBackground(Void... params) {
            ls = new ArrayList();
            // The callback fills ls and, when it receives any top reviews, replaces topLs; page
            // and pageSize are sent as strings.
            beldelinReview.getReviewsList(UserInfo.itemId, type, "0", page + "", pageSize + "", new BeldelinReviewHttp.GetReviewCallback() {
                @Override
                public void onComplete(int retCode, ArrayList<ReviewBean> reviews, ArrayList<ReviewBean> tLs) {
                    // A null or empty top list leaves topLs as it was after an earlier load.
                    if (tLs != null && tLs.size() != 0) {
                        topLs = new ArrayList();
                        topLs.addAll(tLs);
                    }

                    // On failure nothing is added, so the empty result leads onPostExecute to show
                    // the reload background.
                    if (retCode == 0 && reviews != null) {
                        for (int i = 0; i < reviews.size(); i++) {
                            ls.add(reviews.get(i));
                        }
                    } else {
                        System.out.println("beldelin：add error recode：" + retCode);
                    }
                }
            });
            // Returns the same ls object that the callback adds to.
            return ls;
        }

        @Override
        protected void onPostExecute(ArrayList<ReviewBean> reviewBeans) {
            super.onPostExecute(reviewBeans);
            ScreenUtil.hideProgressDialog();

            // clear old data
            if (page == 1) {
                // Calling removeAll with the list itself empties it, so a first-page load replaces
                // the rows instead of appending to them.
                mListItems.removeAll(mListItems);
            }
            // add top reviews
            if (topLs != null && mListItems.size() == 0) {
                // Top reviews are added only into an empty list, so they lead the rows after a
                // first-page load and are not repeated on later pages.
                mListItems.addAll(topLs);
                System.out.println("dfp::topls:" + topLs.size());
            }

            // Only a non-empty page advances page, so after an empty result the next load asks for
            // the same page again; for example, page 1 returning 10 reviews moves page to 2.
            if (reviewBeans.size() > 0) {
                page++;
                mListItems.addAll(reviewBeans);
                handler.sendEmptyMessage(1);
                System.out.println("beldelin：add error reviewBeans：" + reviewBeans.size());
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends message 1, so returning to the fragment redraws the list and releases islock.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
    }

    /**
     * Builds a bottom action sheet for one review, sized to the screen width minus
     * DensityUtil.dp2px of 16 and given a bottom margin of dp2px of 8; it can be closed by
     * touching outside it.
     */
    public void showDialog(final ReviewBean review) {
        bottomDialog = new Dialog(getContext(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_circle, null);
        bottomDialog.setContentView(contentView);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 16f);
        params.bottomMargin = DensityUtil.dp2px(getContext(), 8f);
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
                // The sheet closes before the confirmation dialog opens.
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
                // The whole ReviewBean is passed to ReportActivity as the "review_data" extra.
                Intent intent = new Intent(getContext(), ReportActivity.class);
                intent.putExtra("review_data", review);
                startActivity(intent);
            }
        });

        // 判断申诉、删除按钮的显示
        if (UserInfo.userId.equals(review.getUserId())) {
            // 删除评论
            reportTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.VISIBLE);
        } else {
            // 申诉
            reportTv.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.GONE);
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
     * Asks for confirmation before deleting; cancelling only closes the dialog and sends nothing.
     */
    public void showDeleteDialog(final ReviewBean review) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(lang.deleteDialogContent());

        builder.setNegativeButton(lang.cancelBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(lang.okBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row leaves mListItems only after the server reports success. The removal and
                // the toasts go through runOnUiThread so they run on the UI thread whichever thread
                // calls back.
                beldelinReview.deleteReview(review.getReplyId(), new BeldelinReviewHttp.ReviewCallback() {
                    @Override
                    public void onComplete(int retCode, Object retObject) {
                        if (retCode == 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mListItems.remove(review);
                                    // Message 1 redraws the list without the removed row and also
                                    // releases islock.
                                    handler.sendEmptyMessage(1);
                                    Toast.makeText(getContext(), lang.deleteSuccess(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), lang.deleteFailed(), Toast.LENGTH_SHORT).show();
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
}
