/*
 * Holds static history helpers. One group keeps a comma-joined list of selected urls in default
 * SharedPreferences. The other inserts and deletes history rows and looks up a bookmark url
 * through the ContentResolver with the BrowserContract uris. Each preference helper reads the
 * whole string, edits it and writes it back with commit.
 */
package com.veltetor.browser.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veltetor.compat.BrowserContract.Bookmarks;
import com.veltetor.compat.BrowserContract.History;
import com.veltetor.util.Logger;

import java.util.HashSet;

public class HistoryUtil {
    /**
     * Each add appends ",url,", so after adding a and then b the stored string is ",a,,b,".
     */
    private static String selectedKey = "SELECTED_HISTORY" ;

    public static void addSelected(Context ctx, String url) {
        final SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String old = defSettings.getString(selectedKey, "");
        // Membership is a substring test on "url,", so a url already present is not added twice.
        if (!old.contains(url + ",")) {
            defSettings.edit().putString(selectedKey, old + "," + url + ",").commit();
        }
    }

    public static boolean isSelected(Context ctx, String url) {
        final SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String old = defSettings.getString(selectedKey, "");
        return old.contains(url + ",");
    }

    public static void removeSelected(Context ctx, String url) {
        final SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String old = defSettings.getString(selectedKey, "");
        // Replacing "a," with "," turns ",a,,b," into ",,,b,", and the other entries keep their
        // trailing commas.
        String newStr = old.replace(url + ",", ",");
        defSettings.edit().putString(selectedKey, newStr).commit();
    }

    public static void clearSelected(Context ctx) {
        final SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
        defSettings.edit().putString(selectedKey, "").commit();
    }

    /** A page that a tab has loaded: a new history row, or one more visit of its row. */
    public static void recordVisit(Context context, String url, String title) {
        // Only http and https urls are recorded, and an empty title falls back to the url.
        if (URLUtil.isNetworkUrl(url)) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("title", TextUtils.isEmpty(title) ? url : title);
            values.put("date", System.currentTimeMillis());
            context.getContentResolver().insert(History.historyUri, values);
        }
    }

    public static int deleteHistoryItem(Context context,String url) {
        int count = 0;
        // An invalid url deletes nothing and returns 0; otherwise the count is the number of rows
        // whose url matches exactly.
        if (URLUtil.isValidUrl(url)) {
            final ContentResolver cr = context.getContentResolver();
            Logger.debug("HistoryUtil","deleteOneHistoryItem " + url);
            String whereClause = "url == ? ";

            String[] whereString = new String[] { url };
            count += cr.delete(History.historyUri, whereClause, whereString);
        }
        return count;
    }
    
    public static int deleteAllHistory(Context context) {
    	Logger.debug("HistoryUtil","deleteAllHistoryItem ");
    	int count = 0;
    	ContentResolver cr = context.getContentResolver();
    	String whereClause = null;
    	String[] whereString = null;
    	// A null selection and null arguments ask the provider to delete every history row.
    	count += cr.delete(History.historyUri, whereClause, whereString);
    	return count;
    }
    
    public static String getUrlByTitle(Context context, String title){  	
    	String url = null;
    	ContentResolver cr = context.getContentResolver();
		// A null cursor from the provider would throw.
		Cursor cursor = cr.query(Bookmarks.bookmarksUri, new String[]{"url"}, "title=?",
				 new String[]{title}, null);
		// Reads the bookmarks table, not history. If several bookmarks share the title, the first
		// row returned wins, and null comes back when none match.
		try {
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				url = cursor.getString(cursor.getColumnIndex("url"));
			}
		} finally {
			cursor.close();
		}
    	return url;
    }
    
    /**
     * Being static synchronized, it locks on the class, so two batch deletes never run at once;
     * the single-item methods take no lock. Returns the total rows deleted across all valid urls.
     */
    public static synchronized int deleteHistoryItems(Context context, HashSet<String> urls){
    	int count = 0;
        for(String url : urls){
        	if (URLUtil.isValidUrl(url)) {
            	final ContentResolver cr = context.getContentResolver();
            	String whereClause = "url == ? ";

            	String[] whereString = new String[] { url };
            	count += cr.delete(History.historyUri, whereClause, whereString);
            }
        }
        return count;
    }
}
