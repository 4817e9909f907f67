/*
 * Maps a home-page navigation URL to a tab flag by exact match after trimming, so a click can
 * switch tabs instead of opening a page.
 */
package com.veltetor.homepages;

import android.text.TextUtils;

public class NavUrlClassifier {
	
	public static final int LINK_FLAG_NONE = -1;
	public static final int LINK_FLAG_NEWS = 1;
	public static final int LINK_FLAG_ENT = 2;
	
	/**
	 * 对url进行分类，返回url对于的value，无value返回-1
	 */
	public static int classifyUrl(String urlStr){
		int retVlaue = LINK_FLAG_NONE;
		// Null or empty input returns LINK_FLAG_NONE without trimming.
		if (!TextUtils.isEmpty(urlStr)) {
			// Only surrounding whitespace is ignored; any other difference, such as an added
			// query, yields LINK_FLAG_NONE.
			urlStr = urlStr.trim();
			if (TextUtils.equals(urlStr, "http://book.portal.example/m/")) {
				// the book link is opened as a normal page
				retVlaue = LINK_FLAG_NONE;
			} else if(TextUtils.equals(urlStr, "http://v.portal.example/m/")) {
				retVlaue = LINK_FLAG_ENT;
			} else if(TextUtils.equals(urlStr, "http://i.ifeng.com/?2345tiaozhuan")) {
				retVlaue = LINK_FLAG_NEWS;
			}
		}
		return retVlaue;
	}
}
