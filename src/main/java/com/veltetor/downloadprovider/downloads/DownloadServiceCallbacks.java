/*
 * Services the download code relies on; DownloadNotifier calls only showNotification and
 * cancelNotification, which post or remove a status-bar notification for a download id.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;

interface DownloadServiceCallbacks {
	Long getStartTime();
	
	Long getEndTime();
	
	Integer getStatus();

	boolean checkPermission(int match, String file) throws PackageManager.NameNotFoundException;

	boolean isShowingNotifications();
	
	long getCurrentId();

	void setWorkerThread(Thread thread);
	
	void sendIntent(Intent intent);
	
	void showNotification(long id, Notification n);
	
	void cancelNotification(long id);
}
