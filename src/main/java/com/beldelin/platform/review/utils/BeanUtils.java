/*
 * Builds new ReviewBean instances by copying the same ten fields, either from a bean's nested
 * parent info or from the bean itself. These fields are the ids, user name, image URL, text, time,
 * like count and like flag. Neither method changes its argument, and each returns a fresh bean
 * that holds only those fields.
 */
package com.beldelin.platform.review.utils;

import com.beldelin.platform.review.adapter.ReviewBean;

public class BeanUtils {


	//转换成parent评论java对象
	public static ReviewBean getParentReview(ReviewBean myReview){
		// getParentInfo() is called once per field, so it must not return null, or the first
		// getter throws NullPointerException.
		ReviewBean rb = new ReviewBean();
		rb.setReplyId(myReview.getParentInfo().getReplyId());
		rb.setUserName(myReview.getParentInfo().getUserName());
		rb.setImageUrl(myReview.getParentInfo().getImageUrl());
		rb.setReplyText(myReview.getParentInfo().getReplyText());
		rb.setTime(myReview.getParentInfo().getTime());
		rb.setLikeAmount(myReview.getParentInfo().getLikeAmount());
		rb.setUserId(myReview.getParentInfo().getUserId());
		rb.setItemId(myReview.getParentInfo().getItemId());
		rb.setParentId(myReview.getParentInfo().getParentId());
		rb.setUserLike(myReview.getParentInfo().isUserLike());
		return rb;
	}

	//转换为review
	public static ReviewBean changeToReview(ReviewBean myReview){
		ReviewBean rb = new ReviewBean();
		rb.setReplyId(myReview.getReplyId());
		rb.setUserName(myReview.getUserName());
		rb.setImageUrl(myReview.getImageUrl());
		rb.setReplyText(myReview.getReplyText());
		rb.setTime(myReview.getTime());
		rb.setLikeAmount(myReview.getLikeAmount());
		rb.setUserId(myReview.getUserId());
		rb.setItemId(myReview.getItemId());
		rb.setParentId(myReview.getParentId());
		rb.setUserLike(myReview.isUserLike());
		return rb;
	}

}
