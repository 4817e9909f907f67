package com.veltetor.downloadprovider.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the downloads of the provider: each pending row is fetched over HTTP on a thread of its
 * own (resuming a partial file with a Range request), written to the file that
 * DownloadUtils.generateFileName picks, and its row updated as bytes arrive; a row paused or
 * removed meanwhile stops its thread. Notifications follow every change through DownloadNotifier.
 */
public class DownloadService extends Service implements DownloadServiceCallbacks {

    private static final long PROGRESS_INTERVAL = 250;

    private final Map<Long, Thread> workers = new HashMap<Long, Thread>();
    private final Set<Long> shownNotifications = new HashSet<Long>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadNotifier notifier;
    private ContentObserver observer;
    private Long startTime;
    private Long endTime;
    private Integer lastStatus;
    private long currentId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new DownloadNotifier(this, this);
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                updateFromProvider();
            }
        };
        getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateFromProvider();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts a thread for each pending row that has none, and refreshes the notifications. */
    synchronized void updateFromProvider() {
        List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
        Cursor c = getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            DownloadInfo info = new DownloadInfo(c);
            downloads.add(info);
            if ((info.status == DownloadContract.STATUS_PENDING
                    || info.status == DownloadContract.STATUS_RUNNING) && !workers.containsKey(info.id)) {
                currentId = info.id;
                setWorkerThread(new DownloadThread(info));
            }
        }
        c.close();
        notifier.updateNotifications(downloads);
    }

    @Override
    public Long getStartTime() {
        return startTime;
    }

    @Override
    public Long getEndTime() {
        return endTime;
    }

    @Override
    public Integer getStatus() {
        return lastStatus;
    }

    @Override
    public boolean checkPermission(int uid, String file) throws PackageManager.NameNotFoundException {
        return getPackageManager().getApplicationInfo(getPackageName(), 0).uid == uid
                && DownloadUtils.isInStorageRoot(file);
    }

    @Override
    public boolean isShowingNotifications() {
        return !shownNotifications.isEmpty();
    }

    @Override
    public long getCurrentId() {
        return currentId;
    }

    /** Runs the thread as the worker of the current download. */
    @Override
    public synchronized void setWorkerThread(Thread thread) {
        workers.put(currentId, thread);
        startTime = System.currentTimeMillis();
        thread.start();
    }

    @Override
    public void sendIntent(Intent intent) {
        sendBroadcast(intent);
    }

    @Override
    public void showNotification(long id, Notification n) {
        shownNotifications.add(id);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) id, n);
    }

    @Override
    public void cancelNotification(long id) {
        shownNotifications.remove(id);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel((int) id);
    }

    private synchronized void finished(long id, int status) {
        workers.remove(id);
        endTime = System.currentTimeMillis();
        lastStatus = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFromProvider();
            }
        });
    }

    private class DownloadThread extends Thread {
        private final DownloadInfo info;

        DownloadThread(DownloadInfo info) {
            super("download-" + info.id);
            this.info = info;
        }

        @Override
        public void run() {
            int status = DownloadContract.STATUS_RUNNING;
            try {
                ContentValues running = new ContentValues();
                running.put("status", DownloadContract.STATUS_RUNNING);
                if (update(running, "status IN (190, 192)") > 0) {
                    status = download();
                }
            } catch (RuntimeException e) {
                // Any other fault (a URI that isn't HTTP, say) fails the row (491, unknown error).
                status = end(491, null);
            } finally {
                finished(info.id, status);
            }
        }

        /** Fetches the rest of the file; returns the row's new status. */
        private int download() {
            HttpURLConnection conn = null;
            File file = info.fileName == null ? null : new File(info.fileName);
            try {
                long have = file != null && file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(info.uri).openConnection();
                if (info.headers != null) {
                    for (String header : info.headers.split("\n")) {
                        int colon = header.indexOf(": ");
                        if (colon > 0) {
                            conn.addRequestProperty(header.substring(0, colon), header.substring(colon + 2));
                        }
                    }
                }
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    have = 0;
                } else if (code == 416) {
                    return end(DownloadContract.STATUS_CANNOT_RESUME, file);
                } else if (code != HttpURLConnection.HTTP_PARTIAL || have == 0) {
                    return end(code >= 400 && code < 600 ? code : DownloadContract.STATUS_UNHANDLED_HTTP_CODE, file);
                }
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : have + length;
                ContentValues values = new ContentValues();
                values.put("total_bytes", total);
                if (file == null) {
                    String mime = info.mimeType;
                    if (mime == null && conn.getContentType() != null) {
                        mime = conn.getContentType().split(";")[0].trim();
                        values.put("mimetype", mime);
                    }
                    try {
                        file = new File(DownloadUtils.generateFileName(DownloadService.this, info.uri,
                                mime, total, length >= 0, info.title));
                    } catch (DownloadUtils.DownloadException e) {
                        return end(e.errorCode, null);
                    }
                    values.put("_data", file.getPath());
                }
                update(values, null);
                return write(conn.getInputStream(), file, have, total);
            } catch (IOException e) {
                // Without a network the download waits (paused, resumable); else it failed.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                return cm.getActiveNetworkInfo() == null ? end(DownloadContract.STATUS_WAITING_FOR_NETWORK, null)
                        : end(DownloadContract.STATUS_HTTP_DATA_ERROR, file);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private int write(InputStream in, File file, long have, long total) throws IOException {
            long current = have;
            long lastUpdate = 0;
            byte[] buffer = new byte[8192];
            OutputStream out = new FileOutputStream(file, have > 0);
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (System.currentTimeMillis() - lastUpdate >= PROGRESS_INTERVAL) {
                        lastUpdate = System.currentTimeMillis();
                        ContentValues values = new ContentValues();
                        values.put("current_bytes", current);
                        if (update(values, "status = 192") == 0) {
                            // Paused (the file stays for the resume) or removed (it goes).
                            return stopped(file);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            ContentValues values = new ContentValues();
            values.put("current_bytes", current);
            values.put("total_bytes", current);
            if (total >= 0 && current != total) {
                return end(DownloadContract.STATUS_HTTP_DATA_ERROR, file);
            }
            values.put("status", DownloadContract.STATUS_SUCCESS);
            if (update(values, null) == 0) {
                file.delete();
            }
            return DownloadContract.STATUS_SUCCESS;
        }

        private int stopped(File file) {
            Cursor c = getContentResolver().query(DownloadContract.CONTENT_URI, new String[]{"status"},
                    "_id = ?", new String[]{String.valueOf(info.id)}, null);
            boolean removed = c == null || !c.moveToFirst();
            if (c != null) {
                c.close();
            }
            if (removed) {
                file.delete();
            }
            return DownloadContract.STATUS_PAUSED_BY_APP;
        }

        /** Ends the download with status; a failure's partial file is deleted. */
        private int end(int status, File file) {
            if (file != null && status >= 400) {
                file.delete();
            }
            ContentValues values = new ContentValues();
            values.put("status", status);
            update(values, "status = 192");
            return status;
        }

        private int update(ContentValues values, String condition) {
            return getContentResolver().update(DownloadContract.CONTENT_URI, values,
                    "_id = ?" + (condition == null ? "" : " AND " + condition),
                    new String[]{String.valueOf(info.id)});
        }
    }
}
