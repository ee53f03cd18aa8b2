/*
 * Keeps the review screens' shared state in public static fields: the user's name, id and avatar
 * URL, the item id, the interface language, paging counters for the sent and received lists, and a
 * log switch. Any class can read or write these fields directly.
 */
package com.beldelin.platform.review;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class UserInfo {

	public static String userName = "";
	public static String userId = "";
	public static String iconUrl = "";
	public static String itemId = "";
	public static String language = "en";//初始化语言
	private static List<String> langLs = Arrays.asList("en", "tw");
	public static boolean isHideMine = false;//进入查看所有人都隐藏个人信息
	public static int sentCurPage = 0; 			//我发出的  当前的页数
	public static int sentTotalPage = 0;  		//我发出的  总的页数
	public static int receiveCurpage = 0;	 		//回复我的  当前的页数
	public static int receiveTotalPage = 0;  	 //回复我的  总的页数
	public static boolean ENABLE_LOG = false;	 //打印日志

	//设置用户信息：名称，id，头像url
	public static void setUserInfo(String uName, String uId, String url) {
		userName = uName;
		userId = uId;
		iconUrl = url;
	}

	//设置界面语言
	public static void setLanguage(String lang) {
		// Only "en" or "tw" is accepted; null, empty or any other value such as "fr" leaves
		// language as it was.
		if (!TextUtils.isEmpty(lang) && langLs.contains(lang)) {
			language = lang;
		}

	}
}
