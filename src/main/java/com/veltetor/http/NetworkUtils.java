/*
 * Static helpers that query connectivity through the application context from
 * Browser.getApplication() and fetch URLs as byte arrays. The checks differ in which networks they
 * consult: Wi-Fi only, mobile only, the active network, or every network in isAnyNetworkConnected,
 * which can also warn the user with a toast. downloadBytes hands its stream to readStreamBytes,
 * which drains and closes it.
 */
package com.veltetor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltetor.Browser;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Browser.getApplication().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            return true;
        } else
            return false;
    }

    public static boolean isMobileConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Browser.getApplication().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.isConnected()) {
            return true;
        } else
            return false;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Browser.getApplication().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Unlike the Wi-Fi and mobile checks, a network that is still connecting also counts as
        // connected here.
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        } else
            return false;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; otherwise returns false, first
     * showing the no-network toast when showToast is set. A null application context returns false
     * with no toast.
     */
    public static boolean isAnyNetworkConnected(boolean showToast) {
        Context context = Browser.getApplication();
        if (context == null) {
            return false;
        }

        boolean state = false;
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] ni = connectivity.getAllNetworkInfo();
            if (ni != null) {
                for (int i = 0; i < ni.length; i++) {
                    if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        if (showToast) {
            CustomToast.showToast(context, context.getString(R.string.no_network));
        }
        return state;
    }

    /**
     * Opens a GET connection to address and returns the whole response body; malformed URLs and
     * I/O errors propagate to the caller.
     */
    public static byte[] downloadBytes(String address) throws Exception {
        URL url = new URL(address);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5 * 1000); // 5sec
        return readStreamBytes(conn.getInputStream());
    }

    /* Read data from input stream and change it to byte array. */
    public static byte[] readStreamBytes(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // 1KB
        int length = -1;

        // Copies up to 1024 bytes per read until end of stream, so a 2500-byte body takes three
        // reads of 1024, 1024 and 452 bytes.
        while ((length = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, length);
        }
        outStream.close();
        // Closes the caller's input stream, so it must not be reused afterwards.
        in.close();

        return outStream.toByteArray();
    }

}
