package com.obretor.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obretor.core.Logger;
import com.obretor.push.IntentHandler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MediateService's handler: a com.obretor.action.DOWNLOAD command names a file, which is fetched
 * once (a second tap while it loads does nothing) with its progress in the download notification.
 */
public final class HandlerProvider implements IntentHandler {
    private static final HandlerProvider instance = new HandlerProvider();

    /** The downloads under way, by URL. */
    final Map<String, FileDownloader> entries = new ConcurrentHashMap<>();

    public static IntentHandler getHandler() {
        return instance;
    }

    @Override
    public boolean handle(final Context context, Intent intent) {
        final String url = intent.getStringExtra("url");
        if (!"com.obretor.action.DOWNLOAD".equals(intent.getAction()) || url == null) {
            return false;
        }
        if (entries.containsKey(url)) {
            return true;
        }
        final String title = intent.getStringExtra("title");
        final String tag = intent.getStringExtra("tag");
        final int id = intent.getIntExtra("id", 0);
        final CleanupCallback cleanup = new CacheEntryCleanup(this, url);
        FileDownloader downloader = new FileDownloader(url, "", "", new ProgressListener() {
            @Override
            public void onProgress(int percent) {
                Logger.notify(context, CustomNotificationBuilder.build(context, title, url, percent, null), tag, id);
            }
        }, new DownloadListener() {
            @Override
            public void onDownloaded(File file) {
                cleanup.onComplete();
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent sender = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
                Logger.notify(context, CustomNotificationBuilder.build(context, title, "下载完成: " + file.getName(), 100, sender), tag, id);
            }

            @Override
            public void onFailed(int errCode) {
                cleanup.onError();
                Logger.notify(context, CustomNotificationBuilder.build(context, title, "下载失败 (" + errCode + ")", 0, null), tag, id);
            }
        });
        entries.put(url, downloader);
        TaskExecutor.executeTask(downloader);
        return true;
    }
}
