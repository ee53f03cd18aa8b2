/*
 * Holds one review or reply as plain fields with getters and setters. A reply can carry its parent
 * in parentInfo and its own replies in childrenLs, so one bean can hold a small tree. Because the
 * class is Serializable, every field, including that tree, is written out with the bean whenever
 * it is serialized.
 */
package com.beldelin.platform.review.adapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One review or reply, as decoded from the review service. It travels between screens as the
 * intent extra "review_data".
 */
public class ReviewBean implements Serializable {

    /**
     * Public, and also exposed through getReplyId; equal compares beans by this id.
     */
    public String replyId;
    public String userName;
    public String userId;
    /**
     * Starts false; set only through setTop or direct assignment.
     */
    public boolean isTop = false;

    private String replyText;
    private String imageUrl;
    private String itemId;
    private String itemName;
    private String time;
    private String parentId;
    /**
     * Stored as given; isUserLike is a separate flag that this class does not keep in step with
     * this count.
     */
    private int likeAmount;
    private boolean userLike;
    private String ext;
    private String ext1;
    private String ext2;
    private int level;
    private String isShow;
    private String toUserId;
    private String appId;
    /**
     * Set on its own; this class does not derive it from childrenLs, so the two can differ.
     */
    private int childrenAmount;
    /**
     * Null until setChildrenLs is called. The getter returns this same list, so changes a caller
     * makes to it change the bean.
     */
    private ArrayList<ReviewBean> childrenLs;
    /**
     * Serialized along with this bean, so a reply passed between screens carries its parent's
     * fields too.
     */
    private ReviewBean parentInfo;

    // 同一条评论（reply id 相同）
    public boolean equal(ReviewBean other) {
        // A null replyId on this bean makes the result false, even against itself. This is not
        // equals(), so collections and hashing ignore it.
        return other != null && replyId != null && replyId.equals(other.replyId);
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getLikeAmount() {
        return likeAmount;
    }

    public void setLikeAmount(int likeAmount) {
        this.likeAmount = likeAmount;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public void setUserLike(boolean userLike) {
        this.userLike = userLike;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getChildrenAmount() {
        return childrenAmount;
    }

    public void setChildrenAmount(int childrenAmount) {
        this.childrenAmount = childrenAmount;
    }

    public ArrayList<ReviewBean> getChildrenLs() {
        return childrenLs;
    }

    public void setChildrenLs(ArrayList<ReviewBean> childrenLs) {
        this.childrenLs = childrenLs;
    }

    public ReviewBean getParentInfo() {
        return parentInfo;
    }

    public void setParentInfo(ReviewBean parentInfo) {
        this.parentInfo = parentInfo;
    }
}
