/*
 * Keeps the download status-bar notifications in step with the list of downloads passed to
 * updateNotifications, then opens APK files that finished recently. Each call refreshes one
 * NotificationEntry per visible download, which holds byte counts, speed and state across calls,
 * and classifies it as complete, paused, running or failed. Ids absent from the list have their
 * notifications cancelled, and entries that need it get RemoteViews built and are posted through
 * the callback. The entries map and the notifications cache share the same ids (the cache uses the
 * id cast to int) and are pruned together.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import com.browsermini.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class DownloadNotifier {
	/**
	 * Per-download state kept between calls, keyed by download id, so state changes and download
	 * speed can be worked out from the previous pass.
	 */
	HashMap<Long, NotificationEntry> entries;
	String tag = "DownloadNotification";
	Context context;
	private DownloadServiceCallbacks callback;
	/**
	 * Built notifications keyed by the id cast to int; running and paused ones are reused across
	 * passes, while complete and failed ones are dropped when posted so a later post starts a new
	 * Notification.
	 */
	HashMap<Integer, Notification> notifications;

	DownloadNotifier(Context c, DownloadServiceCallbacks callback) {
		this.context = c;
		this.callback = callback;
		entries = new HashMap<Long, NotificationEntry>();
		notifications = new HashMap<Integer, Notification>();
	}

	/**
	 * Notifications are built before completed APKs are opened, so the entries already reflect
	 * this pass.
	 */
	public void updateNotifications(Collection<DownloadInfo> downloads) {
		// 更新通知
		buildNotifications(downloads);
		// 打开下载好的APK
		openCompletedDownloads(downloads);
	}

	@SuppressWarnings("deprecation")
	private void buildNotifications(Collection<DownloadInfo> downloads) {
		// 没有下载任务时，取消所有通知
		if (downloads == null || downloads.size() <= 0) {

			// With no downloads, every tracked id is cancelled and both maps are cleared before
			// returning.
			if (!entries.isEmpty()) {
				for (long downloadId : entries.keySet()) {
					callback.cancelNotification(downloadId);
				}

				entries.clear();
				notifications.clear();
			}

			return;
		}

		// Starts as every tracked id; each download reaching the end of the loop is removed, so
		// what remains afterwards are ids no longer reported.
		Set<Long> pendings = new HashSet<Long>(entries.keySet());

		for (DownloadInfo download : downloads) {
			// 可见性大于1的下载不显示通知
			if (download.visibility > 1) {
				// A finished download with visibility 2 is forgotten from both maps here; because
				// continue skips the removal from pendings, a tracked id hidden this way is also
				// cancelled below.
				if (download.status >= 200 && download.visibility == 2) {
					entries.remove(download.id);
					notifications.remove((int) download.id);
				}
				continue;
			}

			String path = download.description;

			long total = download.totalBytes;
			long current = download.currentBytes;

			long id = download.id;
			String title = download.title;
			
			if (TextUtils.isEmpty(title)) {
				title = context.getResources().getString(R.string.download_unknown_title);
			}

			NotificationEntry entry;
			// Taken before the entry is inserted, so the pause branch can post a download that is
			// paused the first time it is seen.
			boolean isNew = !entries.containsKey(id);
			if (entries.containsKey(id)) {
				// 进行过文件下载， 有下载记录
				entry = entries.get(id);
				entry.update(context, title, current, total, download.mimeType, download.localUri,
						download.lastModified);
				
			} else {
				// 第一次通知 
				entry = new NotificationEntry();
				// The truncated int id serves as the notification cache key and as the
				// PendingIntent request code.
				entry.downloadId = (int) id;
				entry.description = path;
				entry.referer = download.referer;
				entry.update(context, title, current, total, download.mimeType, download.localUri,
				download.lastModified);
				entries.put(id, entry);
			}

			// 下载完成
			if (isCompleted(download)) {

				// changed is true only on the transition into complete, so the finished
				// notification is posted once.
				if (entry.state != NotificationEntry.STATE_COMPLETE) {
					entry.changed = true;
				} else {
					entry.changed = false;
				}

				entry.state = NotificationEntry.STATE_COMPLETE;

				entry.statusText = "已完成";
				// For a finished download the detail text is just the total size.
				entry.progressText = Formatter.formatFileSize(context,
						entry.totalBytes);

			} else if (isSpecialStatus(download.status)) {

				// A paused download is posted when first seen or when it moves into pause, and
				// skipped on later passes while unchanged.
				if (isNew || entry.state != NotificationEntry.STATE_PAUSE) {
					entry.changed = true;
				} else {
					entry.changed = false;
				}

				entry.state = NotificationEntry.STATE_PAUSE;

				entry.statusText = "已暂停";
			} else if (isActive(download)) {

				// Running entries are posted every pass; changed here only makes the post loop
				// rebuild the running layout.
				if (entry.state != NotificationEntry.STATE_RUNNING) {
					entry.changed = true;
				} else {
					entry.changed = false;
				}

				entry.state = NotificationEntry.STATE_RUNNING;
				entry.statusText = Formatter.formatFileSize(context,
						entry.speed) + "/S";
			} else if (400 <= download.status) {

				if (entry.state != NotificationEntry.STATE_RUNNING) {
					entry.changed = true;
				} else {
					entry.changed = false;
				}

				// Failed entries are not skipped by the post loop, so they are posted again on
				// each pass.
				entry.state = NotificationEntry.STATE_ERRO;

				entry.statusText = "下载失败";
			} else {
				// In no state to show (a finished download hidden, visibility 0): not posted again.
				if (entry.state == NotificationEntry.STATE_RUNNING) {
					callback.cancelNotification(id);
					notifications.remove((int) id);
				}
				entry.changed = false;
				entry.state = NotificationEntry.STATE_PAUSE;
			}

			pendings.remove(download.id);
		}

		// 说明有可能已经删除或下载完成
		if (pendings != null && pendings.size() > 0) {
			for (Long id : pendings) {
				callback.cancelNotification(id);
				entries.remove(id);
				// The boxed Long is unboxed and then cast to int to match the cache's key type.
				notifications.remove((int) (long) id);
			}
		}

		Notification n;
		for (NotificationEntry entry : entries.values()) {
			if (entry.state == NotificationEntry.STATE_COMPLETE) {
				// 状态未变化或完成已超过3分钟则不再更新通知
				if (!entry.changed
						|| (System.currentTimeMillis() - entry.lastModified) >= 180000) {
					continue;
				}				
			} else if (entry.state == NotificationEntry.STATE_PAUSE) {
				if (!entry.changed) {
					continue;
				}
			}

			if (notifications.containsKey(entry.downloadId)) {
				n = notifications.get(entry.downloadId);
				
				RemoteViews view = n.contentView;
			} else {
				// New notifications use the public fields deprecated in later APIs, hence the
				// annotation on this method.
				n = new Notification();
				n.icon = R.drawable.ic_launcher;
				n.when = System.currentTimeMillis();
				notifications.put(entry.downloadId, n);

				n.contentView = new RemoteViews(context.getPackageName(),
						R.layout.status_bar_ongoing_event_progress_bar);

			}

			// 暂停中的文件
			if (entry.state == NotificationEntry.STATE_PAUSE) {
				// The pause layout is rebuilt on each post; its button broadcasts the start action
				// carrying downloadId, with the id as request code so each download keeps its own
				// PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras.
				n.flags = Notification.FLAG_AUTO_CANCEL;

				n.contentView = new RemoteViews(context.getPackageName(),
						R.layout.status_bar_ongoing_event_progress_bar_pause);

				// 下载状态
				RemoteViews contentView = n.contentView;
				contentView.setTextViewText(R.id.paused_text, entry.statusText);
				contentView.setImageViewResource(R.id.download_ctr,
								R.drawable.download_news_open_btn);
				int downloadTaskId = entry.downloadId;
				Intent i = new Intent(
						"android.intent.action_START_DOWNLOAD_NOTIFY");
				i.putExtra("downloadId", downloadTaskId);
				PendingIntent pendingintent = PendingIntent
						.getBroadcast(context, downloadTaskId, i,
								PendingIntent.FLAG_UPDATE_CURRENT);
				contentView.setOnClickPendingIntent(R.id.download_ctr,
						pendingintent);
			} else if (entry.state == NotificationEntry.STATE_RUNNING) {
				// 下载中的文件
				if (entry.changed) {
					n.contentView = new RemoteViews(context.getPackageName(),
							R.layout.status_bar_ongoing_event_progress_bar);
				}
				
				// An ongoing event cannot be swiped away while the download runs.
				n.flags = Notification.FLAG_ONGOING_EVENT;

				RemoteViews contentView = n.contentView;

				// 下载汇报信息
				contentView.setTextViewText(R.id.paused_text,
						Formatter.formatFileSize(context, entry.speed) + "/S");
				contentView.setImageViewResource(R.id.download_ctr,
								R.drawable.download_news_stop_btn);

				contentView.setViewVisibility(R.id.paused_text, View.VISIBLE);
				contentView.setViewVisibility(R.id.download_ctr, View.VISIBLE);
				contentView.setViewVisibility(R.id.loadifo, View.VISIBLE);
				int downloadTaskId = entry.downloadId;
				// While running, the same button sends the pause action instead of the start
				// action.
				Intent i = new Intent(
						"android.intent.action_PAUSE_DOWNLOAD_NOTIFY");
				i.putExtra("downloadId", downloadTaskId);
				PendingIntent pendingintent = PendingIntent
						.getBroadcast(context, downloadTaskId, i,
								PendingIntent.FLAG_UPDATE_CURRENT);
				contentView.setOnClickPendingIntent(R.id.download_ctr,
						pendingintent);
			} else if (entry.state == NotificationEntry.STATE_COMPLETE) {
				// Removed from the cache now but still posted below with the fresh layout.
				notifications.remove(entry.downloadId);
				n.contentView = new RemoteViews(context.getPackageName(),
						R.layout.status_bar_ongoing_event_progress_bar);
				n.flags = Notification.FLAG_AUTO_CANCEL;

				RemoteViews contentView = n.contentView;
				contentView.setTextViewText(R.id.paused_text, entry.statusText);
				contentView.setImageViewResource(R.id.download_ctr,
								R.drawable.download_news_open_btn);
				// The finished view hides the control button and shows the status text from the
				// entry.
				contentView.setViewVisibility(R.id.download_ctr, View.INVISIBLE);
			} else if (entry.state == NotificationEntry.STATE_ERRO) {
				notifications.remove(entry.downloadId);
				n.contentView = new RemoteViews(context.getPackageName(),
						R.layout.status_bar_ongoing_event_progress_bar);
				n.flags = Notification.FLAG_AUTO_CANCEL;
				RemoteViews contentView = n.contentView;
				contentView.setTextViewText(R.id.paused_text, entry.statusText);
				contentView.setImageViewResource(R.id.download_ctr,
						R.drawable.download_news_open_btn);
				contentView.setViewVisibility(R.id.paused_text, View.VISIBLE);
				contentView.setViewVisibility(R.id.download_ctr, View.INVISIBLE);
				contentView.setViewVisibility(R.id.loadifo, View.INVISIBLE);
			}

			// The file icon comes from the title suffix first, then the MIME prefix, lowercased
			// with Locale.US so the check does not depend on the device locale; for example
			// "Image/PNG" gets the image icon and a null type gets the generic one.
			if (entry.title.endsWith(".apk")) {
				n.contentView.setImageViewResource(R.id.fileico,
						R.drawable.download_news_ico);
			} else {
				if (entry.mimeType != null) {
					String mineType = entry.mimeType.toLowerCase(Locale.US);
					if (mineType.startsWith("image/")) {
						n.contentView.setImageViewResource(R.id.fileico,
								R.drawable.download_news_ico_tp);
					} else if (mineType.startsWith("audio/")) {
						n.contentView.setImageViewResource(R.id.fileico,
								R.drawable.download_news_ico_yy);
					} else if (mineType.startsWith("video/")) {
						n.contentView.setImageViewResource(R.id.fileico,
								R.drawable.download_news_ico_ys);
					} else if (mineType.startsWith("text/")) {
						n.contentView.setImageViewResource(R.id.fileico,
								R.drawable.download_news_ico_wd);
					} else {
						n.contentView.setImageViewResource(R.id.fileico,
								R.drawable.download_news_ico_qt);
					}
				} else {
					n.contentView.setImageViewResource(R.id.fileico,
							R.drawable.download_news_ico_qt);
				}
			}

			// 文件名
			n.contentView.setTextViewText(R.id.title, entry.title);

			// 进度
			n.contentView
					.setProgressBar(R.id.progress_bar, (int) entry.totalBytes,
							(int) entry.currentBytes, false);

			// 下载情况
			n.contentView.setTextViewText(R.id.loadifo, entry.progressText);

			// 百分百
			n.contentView.setTextViewText(R.id.progress_text,
					formatPercent(entry.totalBytes, entry.currentBytes));

			// 已完成的apk点击直接打开，其余打开下载页
			if (entry.state == NotificationEntry.STATE_COMPLETE
					&& entry.title.endsWith(".apk")
					&& !TextUtils.isEmpty(entry.uri)) {

				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside
				// an activity context.
				Intent open = new Intent(Intent.ACTION_VIEW);
				open.setDataAndType(Uri.parse(entry.uri), entry.mimeType);
				open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				n.contentIntent = PendingIntent.getActivity(context.getApplicationContext(),
						entry.downloadId, open, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// Any other notification opens the download page through a broadcast carrying the
				// source "notice", the download id and the entry's state.
				Intent open = new Intent("android.intent.action_DOWNLOAD_PAGER_ACTIVITY");
				Bundle bundle = new Bundle();
				bundle.putString("from", "notice");
				bundle.putInt("downloadId", entry.downloadId);
				bundle.putInt("downloadState", entry.state);
				open.putExtras(bundle);

				n.contentIntent = PendingIntent.getBroadcast(context, entry.downloadId, open,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// The cast int id is widened back to long for the callback.
			callback.showNotification(entry.downloadId, n);
		}
	}

	/**
	 * For each completed download whose local URI ends in ".apk" and which was modified within the
	 * last three minutes, reads its provider row by id and passes the cursor to DownloadReceiver
	 * to open the file and hide its notification.
	 */
	private void openCompletedDownloads(Collection<DownloadInfo> downloads) {

		for (DownloadInfo download : downloads) {
			if (!isCompleted(download)) {
				continue;
			}

            long downloadId = download.id;

            Uri uri = ContentUris.withAppendedId(DownloadContract.DEFAULT_URI, downloadId);

			String eTag = download.localUri;
			long lastmod = download.lastModified;

			// 完成不到3分钟的apk文件则打开
			if (download != null && eTag != null && eTag.endsWith(".apk") && System.currentTimeMillis() - lastmod <= 180000) {
					Cursor c = context.getContentResolver().query(uri,
							new String[] { "_id",
									"visibility",
									"_data",
									"mimetype",
									"status" }, "_id = " + downloadId,
							null, null);

					// If the row is missing or empty, the cursor is closed and break ends the
					// whole loop, so later downloads are not checked.
					if (c == null || c.getCount() == 0 || !c.moveToFirst()) {	
						if (c != null) {
							c.close();
						}
						break;						
					}

					DownloadReceiver.openDownload(context, c);
					DownloadReceiver.hideNotification(context, null, uri, c);
			}
		}

		return;
	}

	/**
	 * Running means a status from 100 up to 199, such as 192, unless visibility is 2.
	 */
	private boolean isActive(DownloadInfo info) {
		return (100 <= info.status && info.status < 200)
				&& info.visibility != 2;
	}

	/**
	 * Complete means a status from 200 through 400 inclusive with visibility exactly 1.
	 */
	private boolean isCompleted(DownloadInfo info) {
		return (info.status >= 200) && (info.status <= 400) && (info.visibility == 1);
	}

	/**
	 * Integer division truncates: 512 of 2048 bytes gives "25%". An unknown total (0 or -1) gives
	 * an empty string.
	 */
	private String formatPercent(long totalSize, long currentSize) {
		if (totalSize <= 0)
			return "";
		return currentSize * 100 / totalSize + "%";
	}

	/**
	 * These four waiting or paused statuses all map to STATE_PAUSE.
	 */
	public boolean isSpecialStatus(int state) {
		return state == DownloadContract.STATUS_PAUSED_BY_APP
				|| state == DownloadContract.STATUS_WAITING_TO_RETRY
				|| state == DownloadContract.STATUS_WAITING_FOR_NETWORK
				|| state == DownloadContract.STATUS_QUEUED_FOR_WIFI;
	}

	/**
	 * Snapshot of one download's progress for its notification, updated in place on each pass.
	 */
	static class NotificationEntry {

		// 下载通知的文件进度相关的成员
		long currentBytes = 0;// 当前已下载字节数
		long totalBytes = 0;// 文件总字节数
		int errorCode = 0;// 下载错误码
		String statusText = null;// 下载问题状态描述文本
		long speed = 0;// 下载速度(字节/秒)
		String progressText = "";// 下载大小详情
		long lastUpdateTime = 0;// 上次查看下载状态的时间戳
		long lastModified = 0;// 上次下载时间戳
		int state = 0;// 当前状态
		int downloadId;
		String mimeType = null;// mimeType
		String title;// 标题
		String uri = null;// 如果完成，则uri代表已下载文件的uri
		String description;// 描述
		String referer;	
		/**
		 * Recomputed by the classifier on every pass; it tells the post loop whether a paused or
		 * complete entry needs posting again.
		 */
		boolean changed = false;

		public static final int STATE_PAUSE = 0;// 暂停
		public static final int STATE_RUNNING = 1;// 下载中
		public static final int STATE_COMPLETE = 2;// 已完成
		public static final int STATE_ERRO = 3;// 下载失败

		/**
		 * Speed is bytes per second since currentBytes last changed. For example, 1,048,576 new
		 * bytes over 2000 ms gives 1000*1048576/2000 = 524288. lastUpdateTime only moves when
		 * bytes change, so a stall is spread over the next delta. On the first call, speed is set
		 * to currentBytes.
		 */
		void update(Context context, String title, long currentBytes,
				long totalBytes, String mimeType, String path, long lastmod) {
			this.mimeType = mimeType;
			this.title = title;
			this.uri = path;
			this.lastModified = lastmod;
			long currentTime = System.currentTimeMillis();
			if (this.lastUpdateTime != 0) {
				if (currentBytes != this.currentBytes) {
					speed = 1000 * (currentBytes - this.currentBytes)
							/ (currentTime - this.lastUpdateTime);
					this.currentBytes = currentBytes;
					this.lastUpdateTime = currentTime;
				}
			} else {
				this.currentBytes = this.speed = currentBytes;
				this.lastUpdateTime = currentTime;
			}

			// A non-positive total is first stored as -1 with empty detail text; otherwise the
			// text is the formatted current size and total joined by "/", with "-- B" when the
			// stored total is -1.
			if (totalBytes <= 0 && this.totalBytes != -1) {
				this.totalBytes = -1;
				progressText = "";
			} else {
				this.totalBytes = totalBytes;
				progressText = Formatter.formatFileSize(context, currentBytes)
						+ "/"
						+ (this.totalBytes != -1 ? Formatter.formatFileSize(
								context, this.totalBytes) : "-- B");
			}
		}
	}

}
