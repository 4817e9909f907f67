/*
 * Holds the content URI for the provider table that stores the quick links.
 */
package com.veltetor.commwebsite;

import android.net.Uri;

/**
 * 快速链接的provider的访问连接
 * 
 */
public class CommendContract {

	public static final Uri contentUri = Uri
			.parse("content://com.browsermini.commend.provider/commendtable");

}
