/*
 * Supplies every piece of on-screen text for the review screens through one method per string, so
 * callers ask a LanguageConf object for labels, hints, toasts and button text instead of holding
 * literals. The base class returns Chinese text, and the nested LangEn subclass overrides every
 * one of those methods with English text. getInstance builds a new object on each call and also
 * stores it in a static field. MyReviewsActivity keeps the returned object in a field and reads
 * strings from it while building its views and messages.
 */
package com.beldelin.platform.review;

public class LanguageConf {

	/**
	 * Overwritten by every getInstance call, so it refers to the object built by the most recent
	 * call, whatever language that call asked for.
	 */
	private static LanguageConf instance;

	/**
	 * Builds a fresh object on every call and does not reuse the stored one, so callers keep the
	 * returned reference; for "en", and for any other value including null, the result is a
	 * LangEn.
	 */
	public static LanguageConf getInstance(String lang) {
		if ("en".equals(lang)) {
			instance = new LangEn();
		} else {
			instance = new LangEn();
		}
		return instance;
	}
	
	//首页
	// 发送评论
	public String addReview() {
		return "发送";
	}

	// 最新评论
	public String titleNew() {
		return "最新评论";
	}

	// 最热评论
	public String titleHot() {
		return "最热评论";
	}

	// 编辑框提示
	public String defaultEditHint() {
		return "吐槽什么尽管来！";
	}

	// 评论成功
	public String addReviewSuccess() {
		return "发布评论成功";
	}

	// update failed
	public String addReviewFailed() {
		return "发布评论失败";
	}

	// 删除评论弹窗
	public String deleteDialogContent() {
		return "确定要删除？";
	}

	// 确定按钮
	public String okBtn() {
		return "确定";
	}

	// 取消按钮
	public String cancelBtn() {
		return "取消";
	}

	// 删除失败
	public String deleteFailed() {
		return "删除失败";
	}

	// 删除成功
	public String deleteSuccess() {
		return "删除成功";
	}

	// 无更多评论
	public String noMoreReviews() {
		return "已是最后一条";
	}

	// 提示刷新
	public String refreshMsg() {
		return "内容已刷新";
	}

	// 回复 条评论
	public String reviewsNum() {
		// The leading space and the trailing '>' are part of the returned text, and the English
		// override keeps both.
		return " 条评论回复>";
	}
	
	//评论详情页
	 //会话详情
	public String DetailPageTitle() {
		return "会话详情";
	}
	 // more
	public String contentDetail() {
		return "全文";
	}
	// hide
	public String contentCut() {
		return "收起";
	}
	
	//我的消息
	// replies to me
	public String receiveReviews() {
		return "回复我的";
	}
	// sent out
	public String sentReviews() {
		return "我发出的";
	}
	// my  comments
	public String myReviews() {
		return "我的消息";
	}
	//查看详情
	public String checkDetail() {
		return "查看详情";
	}
	//回复
	public String replyBtn() {
		return "回复";
	}
	// delete 
	public String deleteBtn() {
		return "删除";
	}
	//report
	public String reportTitle() {
		return "举报";
	}
	//讨论贴已被删除    帖子为空
	public String checkDetailErr() {
		return "讨论帖已被删除！";
	}

	//举报内容
	public String reportMsgTitle(){
		return "举报内容";
	}
	//举报理由
	public String reportReason(){
		return "举报理由";
	}

	//请详细描述举报理由.
	public String reportEditHint(){
		return "请详细描述举报理由";
	}
	//垃圾营销
	public String reportRbtn1(){
		// reportRbtn1 to reportRbtn4 are the four report reasons; LangEn overrides them in the
		// same order, so each position carries the same meaning in both languages.
		return "垃圾营销";
	}
	//淫秽信息
	public String reportRbtn2(){
		return "淫秽信息";
	}
	//不实信息
	public String reportRbtn3(){
		return "不实信息";
	}
	//敏感信息
	public String reportRbtn4(){
		return "敏感信息";
	}
//	请填写详细理由
	public String noticeNoDetailReason(){
		return "请填写详细理由";
	}
//	请选择举报理由！
	public String noticeNoChoiceReason(){
		return "请选择举报理由！";
	}
//举报成功！
	public String reportSuccess(){
		return "举报成功！";
	}
//举报失败！
	public String reportFailed(){
		return "举报失败！";
	}

	/**
	 * Only code in this package can name LangEn, since the class has default access; elsewhere its
	 * instances arrive from getInstance typed as LanguageConf. It overrides every string method,
	 * so no Chinese text from the base class reaches a caller holding a LangEn.
	 */
	static class LangEn extends LanguageConf {

		@Override
		public String addReview() {
			return "Send";
		}

		@Override
		public String titleNew() {
			return " New reviews";
		}

		@Override
		public String titleHot() {
			return "Top reviews";
		}

		@Override
		public String defaultEditHint() {
			return "Enter your review";
		}

		@Override
		public String addReviewSuccess() {
			return "Your review is up.";
		}

		@Override
		public String addReviewFailed() {
			return "Failed update";
		}

		@Override
		public String deleteDialogContent() {
			return "Delete review";
		}

		@Override
		public String okBtn() {
			return "Confirm";
		}

		@Override
		public String cancelBtn() {
			return "Cancel";
		}

		@Override
		public String deleteFailed() {
			return "Failed to delete";
		}

		@Override
		public String deleteSuccess() {
			return "Your review has been deleted.";
		}

		@Override
		public String noMoreReviews() {
			return "The last review";
		}

		@Override
		public String refreshMsg() {
			return "refresh";
		}

		@Override
		public String reviewsNum() {
			return " Reviews>";
		}
		
		@Override
		public String DetailPageTitle() {
			return "More";
		}
		
		@Override
		public String contentDetail() {
			return "more";
		}

		@Override
		public String contentCut() {
			return "close";
		}

		@Override
		public String deleteBtn() {
			return "Delete";
		}
		
		@Override
		public String receiveReviews() {
			return "Replies To Me";
		}

		@Override
		public String sentReviews() {
			return "Sent out";
		}
		
		@Override
		public String myReviews() {
			return "My Comments";
		}
		
		@Override
		public String checkDetail() {
			return "View details";
		}
		
		@Override
		public String replyBtn() {
			return  "Reply";
		}
		
		@Override
		public String reportTitle() {
			return "Report";
		}
		
		@Override
		public String checkDetailErr() {
			return "The discussion thread has been deleted.";
		}
		
		@Override
		public String reportMsgTitle() {
			return "Report Content";
		}

		@Override
		public String reportReason() {
			return "Report Reason";
		}

		@Override
		public String reportEditHint() {
			return "Please describe the detailed reason for the report.";
		}

		@Override
		public String reportRbtn1() {
			return "Spam Ads";
		}

		@Override
		public String reportRbtn2() {
			return "Obscene Info";
		}

		@Override
		public String reportRbtn3() {
			return "Misleading Info";
		}

		@Override
		public String reportRbtn4() {
			return "Sensitive Info";
		}

		@Override
		public String noticeNoDetailReason() {
			return "Please fill in detailed reasons.";
		}

		@Override
		public String noticeNoChoiceReason() {
			return "Please choose the reason for reporting.";
		}

		@Override
		public String reportSuccess() {
			return "Report success！";
		}

		@Override
		public String reportFailed() {
			return "Report failed.";
		}

	}
}
