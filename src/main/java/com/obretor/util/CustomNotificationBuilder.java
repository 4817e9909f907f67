package com.obretor.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.obretor.core.NotificationParams;
import com.obretor.push.protocol.PushMessage;

/**
 * The download notification, in the host app's obretor_push_download layout. A tap on the offer
 * asks MediateService to fetch the file (HandlerProvider), which then shows the progress here.
 */
public final class CustomNotificationBuilder {

    public static Notification build(Context context, NotificationParams params, PushMessage message) {
        String title = TextUtils.isEmpty(params.title) ? PushUtil.getAppName(context) : params.title;
        Intent intent = new Intent("com.obretor.action.DOWNLOAD");
        intent.setClassName(context, "com.obretor.push.MediateService");
        intent.putExtra("url", params.downloadUrl);
        intent.putExtra("title", title);
        intent.putExtra("tag", params.tag);
        intent.putExtra("id", (int) message.id);
        PendingIntent sender = PendingIntent.getService(context, (int) message.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return build(context, title, params.content, 0, sender);
    }

    static Notification build(Context context, String title, String text, int percent, PendingIntent sender) {
        RemoteViews views = new RemoteViews(context.getPackageName(), id(context, "obretor_push_download", "layout"));
        views.setImageViewResource(id(context, "obretor_push_download_icon", "id"), context.getApplicationInfo().icon);
        views.setTextViewText(id(context, "obretor_push_download_title", "id"), title);
        views.setTextViewText(id(context, "obretor_push_download_message", "id"), text);
        views.setProgressBar(id(context, "obretor_push_download_progress", "id"), 100, percent, false);
        views.setTextViewText(id(context, "obretor_push_download_percent", "id"), percent + "%");
        Notification notification = new Notification();
        notification.icon = context.getApplicationInfo().icon;
        notification.when = System.currentTimeMillis();
        notification.tickerText = title;
        notification.contentView = views;
        notification.contentIntent = sender;
        return notification;
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
