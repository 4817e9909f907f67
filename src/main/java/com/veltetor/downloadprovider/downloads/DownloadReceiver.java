package com.veltetor.downloadprovider.downloads;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.veltetor.download.ui.DownLoadPagerActivity;
import com.browsermini.R;

import java.io.File;

/**
 * The download notifications' broadcasts: pause and start act on the download, a tap opens the
 * downloads screen with the notification's extras.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getIntExtra("downloadId", -1);
        DownloadManager manager = new DownloadManager(context);
        if ("android.intent.action_PAUSE_DOWNLOAD_NOTIFY".equals(intent.getAction())) {
            manager.pauseDownload(id);
        } else if ("android.intent.action_START_DOWNLOAD_NOTIFY".equals(intent.getAction())) {
            manager.resumeDownload(id);
        } else if ("android.intent.action_DOWNLOAD_PAGER_ACTIVITY".equals(intent.getAction())) {
            Intent open = new Intent(context, DownLoadPagerActivity.class);
            open.putExtras(intent);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(open);
        }
    }

    /** Opens the downloaded file of the cursor's row (_data, mimetype) with the app for its type. */
    static void openDownload(Context context, Cursor c) {
        String path = c.getString(c.getColumnIndexOrThrow("_data"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), c.getString(c.getColumnIndexOrThrow("mimetype")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.download_no_application_title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the row's notification and, for a finished download that notified its completion
     * (visibility 1), stops it notifying again.
     */
    static void hideNotification(Context context, DownloadServiceCallbacks callbacks, Uri uri, Cursor c) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) ContentUris.parseId(uri));
        if (DownloadContract.isFinishedStatus(c.getInt(c.getColumnIndexOrThrow("status")))
                && c.getInt(c.getColumnIndexOrThrow("visibility")) == 1) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            context.getContentResolver().update(uri, values, null, null);
        }
        c.close();
    }
}
