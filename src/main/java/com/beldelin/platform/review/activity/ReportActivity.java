/*
 * Shows a form for reporting one review reply and sends the report to the server. The reply
 * arrives as a ReviewBean in the launching intent. initView builds the layout, sizing views from
 * dp values converted to pixels by dip2px. The report button first checks that a detail message is
 * filled in and that a reason is picked. It then calls report, which sends the reply id, the
 * chosen reason's label and the message. The callback shows success and closes the screen, or
 * shows failure and keeps the form open. The activity registers itself with BeldelinReview in
 * onCreate and unregisters in onDestroy.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.BeldelinReviewHttp.ReviewCallback;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.platform.review.widget.RadioGroupEx;
import com.beldelin.review.R;

public class ReportActivity extends BaseActivity {

	private RelativeLayout titleLl;
	private RelativeLayout backRl;
	private Button backBtn;
	private TextView titleTv;
	Button reportBtn;
	private LinearLayout llTop;
	private LinearLayout llMid;
	private View viewTop;
	private TextView tvTop;
	private View viewMid;
	private TextView tvMid;
	private LinearLayout reportMsgLL;
	private RadioGroupEx reportRG;
	private EditText reportMsgEt;
	ExpandTextView reviewExt;
	BeldelinReviewHttp beldelinReview;
	LanguageConf lang;
	ReviewBean reviewBean;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;
	/**
	 * The activity itself, used as the context for toasts and the progress dialog inside the click
	 * listener and the network callback.
	 */
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		       // Android requires window features to be requested before setContentView, so this
		       // call cannot move below the next line.
		       requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_report);
		// Paired with removieActivity in onDestroy so the registration does not outlive this
		// screen.
		BeldelinReview.addActiviy(this);
		mContext = this;
		beldelinReview = BeldelinReviewHttp.getInstance(this);
		lang = LanguageConf.getInstance(UserInfo.language);
		// initView and report both read this bean, so the launching intent must carry a ReviewBean
		// under "review_data".
		reviewBean = (ReviewBean)getIntent().getSerializableExtra("review_data");
		// Must run before the listener below is attached, because reportBtn and the radio buttons
		// are only assigned inside initView.
		initView();
		
		reportBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail message is checked before the reason, so an empty message only shows
				// a notice and no progress dialog is opened.
				if(TextUtils.isEmpty(reportMsgEt.getText().toString())){
					Utils.showMessage(mContext, lang.noticeNoDetailReason());
				}else{
					// The dialog opens before the reason is resolved, which is why the no-reason
					// branch below has to hide it again.
					ScreenUtil.showProgressDialog(mContext, "", "Loading...");
					// The first checked button in the order rb1 to rb4 wins, and its localized
					// label text, not an index, is sent as the report type.
					if(rb1.isChecked()){
						report(rb1.getText().toString());
					}else if (rb2.isChecked()) {
						report(rb2.getText().toString());
					}else if (rb3.isChecked()) {
						report(rb3.getText().toString());
					}else if (rb4.isChecked()) {
						report(rb4.getText().toString());
					}else{
						ScreenUtil.hideProgressDialog();
						Utils.showMessage(mContext, lang.noticeNoChoiceReason());
					}
				}
			}
		});
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// hideSoftKeyBoard does nothing when the token is null, as it can be before the view is
		// attached to a window.
		hideSoftKeyBoard(reportMsgEt.getWindowToken());
hideStateBar();
	}
	
	private void report(String reportType){
		// The progress dialog opened by the click handler stays up until this callback runs.
		beldelinReview.reportReview(reviewBean.replyId, reportType, reportMsgEt.getText().toString(), new ReviewCallback() {
			
			@Override
			public void onComplete(int retCode, Object retObject) {
				ScreenUtil.hideProgressDialog();
				// A return code of 0 means success; any other value keeps the form open with its
				// input so the user can try again.
				if(retCode == 0){
					Utils.showMessage(mContext, lang.reportSuccess());
					finish();
				}else{
					Utils.showMessage(mContext, lang.reportFailed());
				}
			}
		});
	}

	private void initView() {
		titleLl = (RelativeLayout)findViewById(R.id.title_ll);
		titleLl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(50)));
		
		backBtn = (Button)findViewById(R.id.back_btn);
		RelativeLayout.LayoutParams backBtnLp = (RelativeLayout.LayoutParams)backBtn.getLayoutParams();
		backBtnLp.setMargins(dip2px(15), 0, 0, 0);
		backBtnLp.width = dip2px(15);
		backBtnLp.height = dip2px(25);
		backBtn.setLayoutParams(backBtnLp);
		// With the button not clickable, taps fall through to backRl, whose listener closes the
		// screen.
		backBtn.setClickable(false);
		
		backRl = (RelativeLayout)findViewById(R.id.back_rl);
		RelativeLayout.LayoutParams backRllp = (RelativeLayout.LayoutParams)backRl.getLayoutParams();
		backRllp.width = dip2px(50);
		backRllp.height = dip2px(30);
		backRl.setLayoutParams(backRllp);
		backRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleTv = (TextView)findViewById(R.id.title_tv);
		// The size is given in raw pixels after dip2px, so it scales with screen density but not
		// with the user's font scale; at density 2.0, 18 dp becomes 36 px.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(18));
		titleTv.setText(lang.reportTitle());
		
		reportBtn = (Button)findViewById(R.id.report_btn);
		reportBtn.setText(lang.reportTitle());
		reportBtn.setPadding(dip2px(1), dip2px(1), dip2px(1), dip2px(1));
		reportBtn.setBackgroundResource(R.drawable.button_report_bg);
		reportBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
		RelativeLayout.LayoutParams reportBtnLp = (RelativeLayout.LayoutParams)reportBtn.getLayoutParams();
		// Kept in dp and converted at the setMargins call; with a navigation bar at density 3.0
		// the bottom margin is 70 dp, or 210 px, otherwise 0.
		int marginBtm = 0;
		// leave room above the navigation bar
		if(ScreenUtil.checkDeviceHasNavigationBar(this)){
			marginBtm += 70;
		}
		reportBtnLp.setMargins(dip2px(24), dip2px(18), dip2px(24), dip2px(marginBtm));
		reportBtnLp.height = dip2px(50);
		reportBtn.setLayoutParams(reportBtnLp);
		
		llTop = (LinearLayout)findViewById(R.id.reportTop_ll);
		llTop.setPadding(0, dip2px(10), 0, dip2px(10));
		
		viewTop = findViewById(R.id.reportTop_view);
		viewTop.setLayoutParams(new LinearLayout.LayoutParams(dip2px(8), dip2px(35)));
		
		tvTop = (TextView)findViewById(R.id.reportTop_tv);
		LinearLayout.LayoutParams tvTopLL = (LinearLayout.LayoutParams) tvTop.getLayoutParams();
		tvTopLL.setMargins(dip2px(15), 0, 0, 0);
		tvTop.setLayoutParams(tvTopLL);
		tvTop.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(20));
		tvTop.setText(lang.reportMsgTitle());

		reviewExt = (ExpandTextView)findViewById(R.id.review_ext);
		// The reviewer name is followed by a full-width colon and then the reply text, combined by
		// getSpannableText.
		reviewExt.setText(ScreenUtil.getSpannableText(reviewBean.getUserName() + "：", reviewBean.getReplyText()));
		reviewExt.setPadding(dip2px(20), dip2px(20), dip2px(20), dip2px(20));
		LinearLayout.LayoutParams reviewExtLL = (LinearLayout.LayoutParams) reviewExt.getLayoutParams();
		reviewExtLL.setMargins(dip2px(24), 0, dip2px(22), 0);
		
		llMid = (LinearLayout)findViewById(R.id.reportMid_ll);
		llMid.setPadding(0, dip2px(10), 0, dip2px(10));
		
		viewMid = findViewById(R.id.reportMid_view);
		viewMid.setLayoutParams(new LinearLayout.LayoutParams(dip2px(8), dip2px(35)));
		
		tvMid = (TextView)findViewById(R.id.reportMid_tv);
		LinearLayout.LayoutParams tvMidLL = (LinearLayout.LayoutParams) tvMid.getLayoutParams();
		tvMidLL.setMargins(dip2px(15), 0, 0, 0);
		tvMid.setLayoutParams(tvMidLL);
		tvMid.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(20));
		tvMid.setText(lang.reportReason());

		reportMsgLL = (LinearLayout)findViewById(R.id.reportMsg_ll);
		reportMsgLL.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(10));
		RelativeLayout.LayoutParams reportMsgLp = (RelativeLayout.LayoutParams) reportMsgLL.getLayoutParams();
		reportMsgLp.setMargins(dip2px(24), 0, dip2px(22), 0);
		reportMsgLp.height = dip2px(200);
		reportMsgLL.setLayoutParams(reportMsgLp);
		reportMsgEt = (EditText)findViewById(R.id.reportMsg_et);
		reportMsgEt.setHint(lang.reportEditHint());
		
		reportRG = (RadioGroupEx)findViewById(R.id.report_rg);

		LinearLayout.LayoutParams reportRgLp = (LinearLayout.LayoutParams) reportRG.getLayoutParams();
		reportRgLp.setMargins(dip2px(24), 0, dip2px(22), 0);

		
		// One params object is shared by all four radio buttons, so changing it resizes every
		// button to the same 155 by 40 dp.
		MarginLayoutParams rbLp = new MarginLayoutParams(dip2px(155), dip2px(40));
		rb1 = (RadioButton)findViewById(R.id.report_rb1);
		rb1.setLayoutParams(rbLp);
		rb1.setText(lang.reportRbtn1());
		rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(16));
		
		rb2 = (RadioButton)findViewById(R.id.report_rb2);
		rb2.setLayoutParams(rbLp);
		rb2.setText(lang.reportRbtn2());
		rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(16));
		
		rb3 = (RadioButton)findViewById(R.id.report_rb3);
		rb3.setLayoutParams(rbLp);
		rb3.setText(lang.reportRbtn3());
		rb3.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(16));
		
		rb4 = (RadioButton)findViewById(R.id.report_rb4);
		rb4.setLayoutParams(rbLp);
		rb4.setText(lang.reportRbtn4());
		rb4.setTextSize(TypedValue.COMPLEX_UNIT_PX , dip2px(16));
	}
	
	@Override
	public void setReviewId(ReviewBean tag) {
		
	}

	@Override
	public void deleteReview(ReviewBean review) {
		
	}

	@Override
	public int dip2px(float dipValue) {
		// Rounds to the nearest pixel by adding 0.5 before the int cast truncates; 15 dp at
		// density 1.5 gives 22.5 + 0.5 = 23.0, so 23 px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private void hideSoftKeyBoard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard only if the user did not force it open.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActiviy registration made in onCreate.
		BeldelinReview.removieActivity(this);
	}
}
