/*
 * Client for a comment service. Each public call builds a POST to one base URL with an act=
 * action, sends it through HttpUtils.submitPostData, reads retcode and retmsg from the JSON reply,
 * and passes the result to one of the callback interfaces declared at the end of the class. Most
 * calls send the request on a new Thread and call back on that thread. getReviewsList and
 * myReviewsList block the caller and call back on it. Calls share the static token, which init
 * sets from its reply and later calls send, plus the app id, key and device id read once per
 * instance. init should finish before any call that sends the token, because each call copies the
 * token into its parameters when it builds them.
 */
package com.beldelin.platform.review;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.HttpUtils;
import com.beldelin.platform.review.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeldelinReviewHttp {
    private static final String TAG = "BeldelinReview";
    /**
     * Shared by every instance and kept when getInstance replaces the instance. getInstance treats
     * an empty value as having no session yet.
     */
    private static String token = "";
    private static BeldelinReviewHttp instance = null;

    Context mContext;

    /**
     * This is evaluated once per instance, so UserInfo.language is fixed at construction. After a
     * token exists, a language change is not picked up here. The host app may point it at another
     * service with the meta-data Beldelin.review.url.
     */
    private final String reviewUrl;

    String app_id = "";
    String app_key = "";
    String packageName = "";
    String udid = "";
    /**
     * Sent as pid by init. It starts empty and nothing in this class assigns it.
     */
    String pid = "";

    /**
     * Reads all configuration once. app_id and app_key come from the meta-data keys
     * Beldelin.review.appid and Beldelin.review.appkey, and udid comes from Utils.getDeviceUuid.
     * All of them are then copied into request parameters.
     */
    private BeldelinReviewHttp(Context context) {
        mContext = context;
        String base = Utils.getMetadata(context, "Beldelin.review.url");
        // The prefix ends with "&", so each action only appends act=... and its own query pairs.
        // With no meta-data, the default base is followed by the device type, language and version
        // parameters.
        reviewUrl = (TextUtils.isEmpty(base) ? "https://review-service.example/" : base) + "?deviceType=android&&lang=" + UserInfo.language + "&v=" + VersionConfig._VERSION + "&";
        app_id = Utils.getMetadata(context, "Beldelin.review.appid");
        app_key = Utils.getMetadata(context, "Beldelin.review.appkey");
        packageName = context.getPackageName();
        udid = Utils.getDeviceUuid(context);
    }

    /**
     * While token is empty, every call builds a fresh instance from the given context, so
     * meta-data, device id and UserInfo.language are read again. Once init has stored a non-empty
     * token, the existing instance is returned and the context argument is ignored.
     */
    public static BeldelinReviewHttp getInstance(Context context) {
        if (instance == null || TextUtils.isEmpty(token)) {
            instance = new BeldelinReviewHttp(context);
        }
        return instance;
    }

    /**
     * Registers the current UserInfo user and stores the session token. exts must be non-null
     * because containsKey is called on it. Each of the three ext values defaults to an empty
     * string when its key is absent.
     */
    public void init(Bundle exts, final ReviewCallback listener) {
        final String action = "act=review.init";
        final String url = reviewUrl + action;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserInfo.userId);
        params.put("uname", UserInfo.userName);
        params.put("icon_url", UserInfo.iconUrl);
        params.put("pid", pid);
        params.put("package", packageName);
        params.put("udid", udid);
        params.put("app_id", app_id);
        params.put("app_key", app_key);
        String ext = "";
        if (exts.containsKey(BeldelinReview.EXT)) {
            ext = exts.getString(BeldelinReview.EXT);
        }

        System.out.println("beldelinReview::init ext：" + ext);
        params.put("ext", ext);
        String ext1 = "";
        if (exts.containsKey(BeldelinReview.EXT1)) {
            ext1 = exts.getString(BeldelinReview.EXT1);
        }
        params.put("ext1", ext1);
        String ext2 = "";
        if (exts.containsKey(BeldelinReview.EXT2)) {
            ext2 = exts.getString(BeldelinReview.EXT2);
        }
        params.put("ext2", ext2);
        params.put("version", "1");
        // The reply is handled on this background thread, so the listener is not called on the
        // main thread.
        new Thread() {
            public void run() {
                int retcode;
                String retmsg;
                try {
                    String response = HttpUtils.submitPostData(url, params,
                            "utf-8");
                    JSONObject resp = new JSONObject(response);
                    // retcode is not checked before the token is taken, so an error reply that
                    // still carries data replaces the token.
                    retcode = resp.getInt("retcode");
                    retmsg = resp.getString("retmsg");
                    // the session token is returned in "data"; a reply without it keeps the token
                    token = resp.optString("data", token);
                } catch (Exception e) {
                    // Reached when the request fails, the body is not JSON, or retcode or retmsg
                    // is missing. In all these cases the token assignment is skipped and the
                    // stored token stays as it was.
                    retcode = -1;
                    retmsg = "network err";
                    Utils.logd(TAG, e.getMessage());
                }
                // The listener runs once, outside the try, so its own failure is not reported as a
                // network error.
                listener.onComplete(retcode, retmsg);
            }
        }.start();

    }

    /**
     * 发表评论
     *
     */
    public void addReview(String reviewText, String parentId, String itemId, final ReviewCallback listener) {
        // parentId is sent as reply_id. udid and app_id go in both the query string and the body.
        // The token is copied here, so a call made before init stores one sends the previous,
        // possibly empty, value.
        String action = "act=review.add";
        final String url = reviewUrl + action + "&udid="
                + udid + "&app_id=" + app_id;
        final Map<String, String> params = new HashMap<String, String>();

        params.put("token", token);
        params.put("reply_text", reviewText);// 设置评论内容
        params.put("item_id", itemId);
        params.put("reply_id", parentId);// parent_id 需要母评论的ID
        params.put("udid", udid);
        params.put("app_id", app_id);
        params.put("version", "1");

        new Thread() {
            public void run() {
                try {

                    String response = HttpUtils.submitPostData(url, params,
                            "utf-8");

                    JSONObject resp = new JSONObject(response);
                    int retcode = resp.getInt("retcode");
                    String retmsg = resp.getString("retmsg");
                    Utils.logd(TAG, response);
                    // Any retcode, errors included, is passed through with the server's retmsg as
                    // the result.
                    listener.onComplete(retcode, retmsg);

                } catch (Exception e) {

                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage());
                }
            }
        }.start();

    }
    /***
     *	返回参数需要 评论的总数
     */
    public void getReviewAmount(String itemId, final ReviewCallback listener) {
        // Counts comments for itemId without token or udid. Only app_id in the query and item_id
        // in the body identify the request.
        String action = "act=review.getlistcount";
        final String url = reviewUrl + action + "&app_id=" + app_id;
        final Map<String, String> params = new HashMap<String, String>();

        params.put("item_id", itemId);
        params.put("version", "1");

        new Thread() {
            public void run() {
                try {
                    String response = HttpUtils.submitPostData(url, params,
                            "utf-8");

                    JSONObject resp = new JSONObject(response);
                    int retcode = resp.getInt("retcode");
                    String retmsg = resp.getString("retmsg");
                    // On success the callback gets an Integer total, and on failure the retmsg
                    // string, so the result's type depends on retcode. For
                    // {"retcode":0,"data":{"total":12}} the callback gets (0, 12). A success reply
                    // without data.total goes to the catch and reports -1.
                    if(retcode==0){
                        int data = resp.getJSONObject("data").getInt("total");
                        listener.onComplete(retcode, data);
                    }else{
                        listener.onComplete(retcode, retmsg);
                    }
                } catch (Exception e) {
                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage());
                }
            }
        }.start();
    }


    /**
     * Deletes reply reviewId under UserInfo.itemId as it is when the call is made. A failed
     * request or unreadable reply reports the message "error" here, not "network err".
     */
    public void deleteReview(String reviewId,final ReviewCallback reviewCallback){
        String action="act=review.delete";
        final String url=reviewUrl+action+"&app_id="+app_id;
        Map<String,String> params=new HashMap<String,String>();
        params.put("reply_id",reviewId);
        params.put("token", token);
        params.put("udid", udid);
        params.put("version", "1");
        params.put("item_id", UserInfo.itemId);
        new Thread(){
            public void run(){
                try{
                    String response = HttpUtils.submitPostData(url, params,
                            "utf-8");
                    System.out.println("BeldelinReviewdelete :"+response);
                    JSONObject resp = new JSONObject(response);
                    int retcode=resp.getInt("retcode");
                    String retmsg=resp.getString("retmsg");
                    reviewCallback.onComplete(retcode,retmsg);
                    Utils.logd(TAG,"delete  retcode:"+retcode+" retmsg:"+retmsg);
                }catch (Exception e){
                    reviewCallback.onComplete(-1, "error");
                    Utils.logd(TAG,e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 获取评论列表
     */
    public void getReviewsList(String itemId, String type, String parentId, String page, final String pagesize, final GetReviewCallback reviewCallback) {

        // Sends the request and parses the reply on the calling thread, so callers must already be
        // off the main thread. type is sent as sorttype and parentId as parent_id, and
        // child_pagesize is always "2".
        String action = "act=review.getlist";
        final  String url = reviewUrl + action + "&app_id=" + app_id;
        final Map<String, String> params = new HashMap<String, String>();

        params.put("item_id", itemId);
        params.put("page", page);
        params.put("pagesize", pagesize);
        params.put("sorttype", type);
        params.put("parent_id", parentId);
        params.put("child_pagesize", "2");
        params.put("token", token);
        params.put("udid", udid);
        params.put("version", "1");

        try {
            String response = HttpUtils.submitPostData(url, params,
                    "utf-8");
            System.out.println("dfp:" + response);
            JSONObject resp = new JSONObject(response);
            int retcode = resp.getInt("retcode");
            // The message is discarded, but getString still throws if retmsg is missing, which
            // turns the reply into a -1 result.
            resp.getString("retmsg");
            if (retcode == 0) {


                // A success reply must carry data.list. toplist is optional, and when it is absent
                // topls stays empty.
                JSONArray data = resp.getJSONObject("data").getJSONArray("list");

                ArrayList<ReviewBean> ls = decodeReviews(data);
                ArrayList<ReviewBean> topls = new ArrayList<>();
                if (resp.getJSONObject("data").has("toplist")) {
                    JSONArray topData = resp.getJSONObject("data").getJSONArray("toplist");
                    // These beans are flagged as top, and excludeTopItems then uses them to filter
                    // the main list.
                    topls = decodeReviews(topData);
                    for (int i = 0; i < topls.size(); i++) {
                        topls.get(i).setTop(true);
                    }
                }
                System.out.println("dfp::review size:" + ls.size());
                // The main list reaches the callback with top items removed, and the top list goes
                // as the third argument. With 10 listed entries and 2 top entries that both match
                // listed ones, the callback gets 8 and 2.
                reviewCallback.onComplete(retcode, excludeTopItems(topls, ls), topls);
            } else {
                // On a non-zero retcode both lists are null, so callbacks must check retcode
                // before using them.
                reviewCallback.onComplete(retcode, null, null);
            }

        } catch (Exception e) {
            reviewCallback.onComplete(-1, null, null);
            Utils.logd(TAG, e.getMessage());
        }
    }


    /**
     * Compares every entry of ls with every top item by ReviewBean.equal and returns a new list of
     * the entries that match none. With no top items it returns ls itself, unfiltered. The cost is
     * the product of the two sizes.
     */
    private ArrayList<ReviewBean> excludeTopItems(ArrayList<ReviewBean> topLs, ArrayList<ReviewBean> ls) {
        ArrayList<ReviewBean> res = new ArrayList<>();
        if (topLs.size() == 0) {
            System.out.println("beldelin:去掉重复");
        } else {
            for (int i = 0; i < ls.size(); i++) {
                ReviewBean review = ls.get(i);
                boolean isAdd = true;
                for (int n = 0; n < topLs.size(); n++) {
                    ReviewBean topReview = topLs.get(n);
                    if (review.equal(topReview)) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    res.add(review);
                }
            }
            ls = res;
        }
        return ls;
    }


    /**
     * islike is sent as its decimal string, so 1 becomes "1". No range check is applied before
     * sending.
     */
    public void setLike(String replyId, int islike, final ReviewCallback callback) {
        String action = "act=review.setlike";
        final String url = reviewUrl + action + "&udid=" + udid + "&app_id=" + app_id;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", replyId);
        params.put("token", token);
        params.put("islike", String.valueOf(islike));
        params.put("udid", udid);
        params.put("version", "1");
        new Thread() {
            public void run() {
                try {
                    String response = HttpUtils.submitPostData(url, params,
                            "utf-8");
                    Utils.logd(TAG, response);
                    JSONObject resp = new JSONObject(response);
                    int retcode = resp.getInt("retcode");
                    String retmsg = resp.getString("retmsg");
                    callback.onComplete(retcode, retmsg);

                } catch (Exception e) {

                    callback.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage());
                }
            }
        }.start();


    }


    /**
     * The item id is taken from UserInfo.itemId when the call is made, so a later change to
     * UserInfo does not affect this request or its error reports.
     */
    public void getNewMessageAmount(final ReviewAmountCallback callback) {
        String action = "act=review.newmessagecount";
        final String itemId = UserInfo.itemId;

        final String url = reviewUrl + action + "&udid=" + udid + "&app_id=" + app_id;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("udid", udid);
        params.put("item_id", itemId);
        params.put("app_id", app_id);
        params.put("version", "1");
        new Thread() {
            public void run() {
                try {
                    String response = HttpUtils.submitPostData(url, params,
                            "utf-8");
                    Utils.logd(TAG, response);
                    JSONObject resp = new JSONObject(response);

                    int retcode = resp.getInt("retcode");
                    String retmsg = resp.getString("retmsg");
                    // "total" and "item_id" are read only on success. An error reply is reported
                    // with the item id captured when the call was made.
                    if (retcode == 0) {
                        int total = resp.getJSONObject("data").getInt("total");
                        String item = resp.getJSONObject("data").getString("item_id");
                        // On success the item id comes from the reply, not from the captured
                        // value, and the result is an Integer count.
                        callback.onComplete(retcode, item, total);
                    } else {
                        callback.onComplete(retcode, itemId, retmsg);
                    }


                } catch (Exception e) {

                    callback.onComplete(-1, itemId, "network err");
                    Utils.logd(TAG, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Sends the fixed reply_id "all" instead of one reply's id, with the item taken from
     * UserInfo.itemId at call time.
     */
    public void readmessage(final ReviewCallback callback){
        String action="act=review.readmessage";
        final String url=reviewUrl+action+"&udid="+udid+"&app_id="+app_id;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("udid", udid);
        params.put("reply_id", "all");
        params.put("item_id", UserInfo.itemId);
        params.put("app_id", app_id);
        params.put("version", "1");
        new Thread(){
            public void run(){
                try{
                    String response=HttpUtils.submitPostData(url,params,"utf-8");
                    Utils.logd(TAG, response);
                    JSONObject resp=new JSONObject(response);
                    int retcode=resp.getInt("retcode");
                    String retmsg=resp.getString("retmsg");
                    callback.onComplete(retcode,retmsg);
                }catch(Exception e){
                    callback.onComplete(-1,"network err");
                    Utils.logd(TAG,e.getMessage());
                }
            }
        }.start();
    }

    /**
     * reportType and info are sent unchanged as report_type and info, along with the reply id and
     * the current UserInfo item.
     */
    public void reportReview(String replyId, String reportType, String info, final ReviewCallback callback){
            String action="act=review.sendreport";
            final String url=reviewUrl+action+"&udid="+udid+"&app_id="+app_id;
            final Map<String,String> params=new HashMap<String, String>();
            params.put("token",token);
            params.put("udid",udid);
            params.put("reply_id", replyId);
            params.put("item_id", UserInfo.itemId);
            params.put("app_id", app_id);
            params.put("info", info);
            params.put("report_type", reportType);
            params.put("version", "1");
            new Thread(){
                public void run(){
                    try {
                        String response=HttpUtils.submitPostData(url,params,"utf-8");
                        Utils.logd(TAG,response);
                        JSONObject resp=new JSONObject(response);
                        int retcode=resp.getInt("retcode");
                        String retmsg=resp.getString("retmsg");
                        callback.onComplete(retcode, retmsg);
                    }catch (Exception e){
                        callback.onComplete(-1,"network err");
                        Utils.logd(TAG,e.getMessage());
                    }
                }
            }.start();
    }

    /**
     * Blocks the caller like getReviewsList. isreply "0" selects the sent page counters in
     * UserInfo, and any other value selects the received ones.
     */
    public void myReviewsList(final String pagesize,String page,String isreply,final GetMyReviewsCallback reviewsCallback){
        String action="act=review.message";
        final  String url=reviewUrl+action+"&app_id="+app_id+"&udid="+udid;
        Map<String,String> params=new HashMap<String, String>();
        params.put("page", page);
        params.put("pagesize",pagesize);
        params.put("token",token);
        params.put("isreply",isreply);
        params.put("app_id",app_id);
        params.put("udid",udid);
        params.put("child_pagesize", "2");
        params.put("item_id",UserInfo.itemId);
        params.put("version", "1");
        try{
            String response=HttpUtils.submitPostData(url,params,"utf-8");
            System.out.println("dfp:response:"+response);
            JSONObject resp=new JSONObject(response);
            int retcode=resp.getInt("retcode");
            resp.getString("retmsg");
            System.out.println("dfp::retcode:"+retcode);
            if(retcode==0){
                JSONArray data=resp.getJSONObject("data").getJSONArray("list");
                ArrayList<ReviewBean> ls=decodeMyReviews(data);
                // The callback runs before the UserInfo page fields are updated, so code inside it
                // still sees the previous page numbers.
                reviewsCallback.onComplete(retcode, ls);
                if("0".equals(isreply)){
                    UserInfo.sentCurPage=resp.getJSONObject("data").getInt("curpage");
                    UserInfo.sentTotalPage=resp.getJSONObject("data").getInt("pagenum");
                }else{
                    UserInfo.receiveCurpage=resp.getJSONObject("data").getInt("curpage");
                    UserInfo.receiveTotalPage=resp.getJSONObject("data").getInt("pagenum");
                }

           }else{
                reviewsCallback.onComplete(retcode,null);
            }

        }catch (Exception e){
            reviewsCallback.onComplete(-1,null);
            System.out.println("dfp::"+e.getMessage());
            Utils.logd(TAG,e.getMessage());
        }
    }
    /**
     * Turns an array into beans, recursing into childs.list for entries whose have_child is
     * non-zero. Parsing stops at the first entry missing a required field, and the beans decoded
     * before it are still returned, so a bad entry shortens the list instead of failing the call.
     * A nested call catches its own errors, so a bad child cuts only that child list.
     */
    public ArrayList<ReviewBean> decodeReviews(JSONArray array) {
        ArrayList<ReviewBean> reviews = new ArrayList<ReviewBean>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject reviewJs = array.getJSONObject(i);
                ReviewBean review = new ReviewBean();

                review.setImageUrl(reviewJs.getString("icon_url"));
                review.setReplyText(reviewJs.getString("reply_text"));
                review.setReplyId(reviewJs.getString("reply_id"));
                review.setUserName(reviewJs.getString("user_name"));
                review.setUserId(reviewJs.getString("user_id"));
                review.setItemId(reviewJs.getString("item_id"));
                review.setTime(reviewJs.getString("date_add"));
                review.setParentId(reviewJs.getString("parent_id"));
                review.setLikeAmount(reviewJs.getInt("like"));
                if(reviewJs.has("ext"))
                    review.setExt(reviewJs.getString("ext"));
                if(reviewJs.has("ext1"))
                    review.setExt1(reviewJs.getString("ext1"));
                if(reviewJs.has("ext2"))
                    review.setExt2(reviewJs.getString("ext2"));


                // Only 1 counts as liked. 0 or any other number gives false.
                if (reviewJs.getInt("user_like") == 1) {
                    review.setUserLike(true);
                } else {
                    review.setUserLike(false);
                }

                int hasChild = reviewJs.getInt("have_child");
                if (hasChild != 0) {
                    review.setChildrenAmount(reviewJs.getJSONObject("childs").getInt("total"));
                    review.setChildrenLs(decodeReviews(reviewJs.getJSONObject("childs").getJSONArray("list")));
                }
                reviews.add(review);
            }
        } catch (Exception e) {
            Utils.logd(TAG, e.getMessage());
        }
        return reviews;
    }

    /**
     * Same walk as decodeReviews, but each entry goes through getBeanFromJO, which requires more
     * fields. An optional parent_info object is attached as a flat bean without children of its
     * own.
     */
    public ArrayList<ReviewBean> decodeMyReviews(JSONArray array){
        ArrayList<ReviewBean> myReviewsBeans=new ArrayList<ReviewBean>();
        try{
            for(int i=0;i<array.length();i++){
                JSONObject reviewJs=array.getJSONObject(i);
                ReviewBean review=getBeanFromJO(reviewJs);
                if(reviewJs.has("parent_info")){
                    JSONObject parentInfo=reviewJs.getJSONObject("parent_info");
                    review.setParentInfo(getBeanFromJO(parentInfo));
                }
                int hasChild = reviewJs.getInt("have_child");
                if (hasChild != 0) {
                    review.setChildrenAmount(reviewJs.getJSONObject("childs").getInt("total"));
                    review.setChildrenLs(decodeMyReviews(reviewJs.getJSONObject("childs").getJSONArray("list")));
                    System.out.println("dfp：ls："+review.getChildrenLs().size());
                }
                myReviewsBeans.add(review);
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
            Utils.logd(TAG,e.getMessage());
        }
        return myReviewsBeans;
    }


    /**
     * Throws on the first missing required field, which ends the caller's loop at that entry. ext,
     * ext1, ext2 and item_name are optional and stay unset when absent.
     */
    private ReviewBean getBeanFromJO(JSONObject reviewJs) throws Exception{
        ReviewBean review=new ReviewBean();
        review.setImageUrl(reviewJs.getString("icon_url"));
        review.setReplyId(reviewJs.getString("reply_id"));
        review.setReplyText(reviewJs.getString("reply_text"));
        review.setLevel(reviewJs.getInt("level"));
        review.setUserName(reviewJs.getString("user_name"));
        review.setUserId(reviewJs.getString("user_id"));
        // is_show is read as a number and stored as its string, so 1 becomes "1".
        review.setIsShow(reviewJs.getInt("is_show") + "");
        review.setItemId(reviewJs.getString("item_id"));
        review.setTime(reviewJs.getString("date_add"));
        review.setParentId(reviewJs.getString("parent_id"));
        review.setToUserId(reviewJs.getString("to_user_id"));
        review.setLikeAmount(reviewJs.getInt("like"));
        review.setAppId(reviewJs.getString("app_id"));
        if (reviewJs.has("ext"))
            review.setExt(reviewJs.getString("ext"));
        if (reviewJs.has("ext1"))
            review.setExt1(reviewJs.getString("ext1"));
        if (reviewJs.has("ext2"))
            review.setExt2(reviewJs.getString("ext2"));
        if (reviewJs.has("item_name")) {
            review.setItemName(reviewJs.getString("item_name"));
        }

        if (reviewJs.getInt("user_like") == 1) {
            review.setUserLike(true);
        } else {
            review.setUserLike(false);
        }
        return review;
    }

    /**
     * On success result is an Integer count and itemId is the server's value. Otherwise result is
     * a String message and itemId is the one captured by the caller.
     */
    public interface ReviewAmountCallback {

        void onComplete(int retcode, String itemId, Object result);
    }

    /**
     * result is normally the String retmsg. getReviewAmount passes an Integer total on success
     * instead.
     */
    public interface ReviewCallback {
        void onComplete(int retcode, Object result);
    }

    /**
     * reviewBeans is null whenever retcode is non-zero, including -1 for a failed request or an
     * unreadable reply.
     */
    public interface GetMyReviewsCallback{
        void onComplete(int retcode,ArrayList<ReviewBean> reviewBeans);
    }

    public interface GetReviewCallback {
        void onComplete(int retcode, ArrayList<ReviewBean> reviews, ArrayList<ReviewBean> topReviews);
    }

    /**
     * Returns the shared static token. It stays empty until an init reply carries data.
     */
    public String getToken() {
        return token;
    }

}
