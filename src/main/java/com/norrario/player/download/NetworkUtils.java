/*
 * Static helpers for connectivity that keep no state: whether any network is up, a coarse numeric
 * network type, and the Location header of one HTTP request whose redirect is not followed.
 */
package com.norrario.player.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		// A null context or a missing connectivity service gives false instead of an exception,
		// and a network that is still connecting counts as available.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnectedOrConnecting()) {
					available = true;
				}
			}
		}
		return available;
	}

	public static int getNetworkType(Context context) {
		// Codes: -1 for no active network, any other type, or mobile with an empty APN; 1 for
		// Wi-Fi; 3 for a mobile APN equal to "cmnet" ignoring case; 2 for any other mobile APN.
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				type = 1;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				String apn = info.getExtraInfo();
				if (!StringUtils.isEmpty(apn)) {
					if (apn.toLowerCase().equals("cmnet")) {
						type = 3;
					} else {
						type = 2;
					}
				}
				break;
			}
		}
		return type;
	}
	public static String getRedirectUrl(String path,int timeout) throws Exception {
		String frameUrl = null;
		URL url = new URL(path);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Redirects are not followed, so the Location header of a 3xx reply can be read; a reply
		// without one yields null.
		con.setInstanceFollowRedirects(false);
		con.setConnectTimeout(5*1000);
		// This call sends the request; the second call in the log line reuses the stored status
		// code.
		con.getResponseCode();
		Log.d("getRedirectUrl - ResponseCode : %s",""+con.getResponseCode());
		frameUrl =  con.getHeaderField("Location");
		return frameUrl;
	}
}
