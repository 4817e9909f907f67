package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.veltetor.AppSettings;
import com.veltetor.compat.BrowserContract;
import com.veltetor.util.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A user's first sync on this device: creates (or finds) the server folder that holds this
 * device's bookmarks and keeps its id and path in AppSettings, uploads the local bookmarks into
 * it, then writes the server's bookmarks here. A failed step tells the sync's handler 1.
 */
public class BookmarkFolderInit extends Thread {

    private final Context context;
    private final Handler handler;

    public BookmarkFolderInit(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Waits for one request's answer (given on the client's own thread). */
    private static class Answer extends AsyncHttpResponseHandler {
        final CountDownLatch latch = new CountDownLatch(1);
        String body;

        Answer() {
            super(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            body = new String(responseBody, Charset.forName("UTF-8"));
            latch.countDown();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            latch.countDown();
        }

        /** The answer when it says "status" true, else null. */
        JSONObject await() throws InterruptedException, JSONException {
            if (!latch.await(10, TimeUnit.SECONDS) || body == null) {
                return null;
            }
            JSONObject json = new JSONObject(body);
            return "true".equals(json.optString("status")) ? json : null;
        }
    }

    @Override
    public void run() {
        try {
            Answer folder = new Answer();
            BookmarkSyncClient.createFolder(context, folder);
            JSONObject created = folder.await();
            if (created == null || TextUtils.isEmpty(created.optString("data"))) {
                Logger.error("BookmarkFolderInit", "no mobile folder: " + folder.body);
                handler.sendEmptyMessage(1);
                return;
            }
            AppSettings.getInstance().setSyncData(created.getString("data"));
            Answer upload = new Answer();
            if (BookmarkSyncClient.uploadBookmarks(context, upload)) {
                if (upload.await() == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                BookmarkDao.clearDirtyTopLevel(context);
                // The upload also carried the bookmarks made while signed out (no account) and
                // the edits and moves (marker rows, sourceid -1) as they are now.
                ContentValues sent = new ContentValues();
                sent.put("dirty", 0);
                context.getContentResolver().update(BrowserContract.Bookmarks.bookmarksUri, sent,
                        "parent = ? and folder = ? and (account_name is null or sourceid = -1)", new String[]{"10000", "0"});
            }
            Answer download = new Answer();
            BookmarkSyncClient.downloadBookmarks(context, download);
            if (download.await() == null) {
                handler.sendEmptyMessage(1);
                return;
            }
            String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "null");
            BookmarkSyncUtil.writeDownloadedBookmarks(download.body, context, uid, null);
        } catch (InterruptedException | JSONException e) {
            handler.sendEmptyMessage(1);
        }
    }
}
