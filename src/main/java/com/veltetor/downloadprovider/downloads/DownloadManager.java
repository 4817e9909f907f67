package com.veltetor.downloadprovider.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's download engine front: requests go into the download provider as rows, which
 * DownloadService then fetches. Raw row statuses (190 pending, 192 running, 193-196 paused,
 * 200 done, 4xx/49x failed) are shown to callers as 1, 2, 4, 8 and 16 through
 * DownloadCursorWrapper.
 */
public class DownloadManager {

    private final ContentResolver resolver;
    private final String packageName;
    private boolean accessAllDownloads;

    public DownloadManager(Context context) {
        this(context.getContentResolver(), context.getPackageName());
    }

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /** Without it, this manager acts only on the rows that its own package enqueued. */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        this.accessAllDownloads = accessAllDownloads;
    }

    public long enqueue(DownloadRequest request) {
        ContentValues values = new ContentValues();
        values.put("uri", request.uri.toString());
        values.put("title", request.title == null ? null : request.title.toString());
        values.put("mimetype", request.mimeType);
        values.put("headers", request.headers.toString());
        values.put("notificationpackage", packageName);
        Uri row = resolver.insert(DownloadContract.CONTENT_URI, values);
        return ContentUris.parseId(row);
    }

    /** A pending or running download stops; its partial file stays for the resume. */
    public void pauseDownload(long id) {
        setStatus(id, DownloadContract.STATUS_PAUSED_BY_APP, "190, 192");
    }

    public void resumeDownload(long id) {
        setStatus(id, DownloadContract.STATUS_PENDING, "193, 194, 195, 196");
    }

    /** Fetches a finished (done or failed) download again from its first byte. */
    public void restartDownload(long id) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("total_bytes", -1);
        values.putNull("_data");
        values.put("status", DownloadContract.STATUS_PENDING);
        update(id, values, "status >= 200");
    }

    public int remove(long... ids) {
        int count = 0;
        for (long id : ids) {
            count += resolver.delete(DownloadContract.CONTENT_URI, where(id, null), whereArgs(id));
        }
        return count;
    }

    /** Removes the rows, and with deleteFile their downloaded files too. */
    public int remove(boolean deleteFile, long[] ids) {
        if (deleteFile) {
            for (long id : ids) {
                Cursor c = resolver.query(DownloadContract.CONTENT_URI, new String[]{"_data"},
                        where(id, null), whereArgs(id), null);
                if (c != null) {
                    if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                        new File(c.getString(0)).delete();
                    }
                    c.close();
                }
            }
        }
        return remove(ids);
    }

    public void removeDownloadByUrl(boolean deleteFile, String url) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = resolver.query(DownloadContract.CONTENT_URI, new String[]{"_id"}, "uri = ?",
                new String[]{url}, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
        }
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        remove(deleteFile, array);
    }

    /**
     * Renames the downloaded file at path (its local uri) to newName in the same folder, and
     * gives the rows the new title and file.
     */
    public void renameDownload(String newName, String path, long[] ids) {
        File file = new File(Uri.parse(path).getPath());
        File renamed = new File(file.getParentFile(), newName);
        if (!renamed.equals(file) && (renamed.exists() || !file.renameTo(renamed))) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", newName);
        values.put("_data", renamed.getPath());
        for (long id : ids) {
            update(id, values, null);
        }
    }

    private void setStatus(long id, int status, String fromStatuses) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(id, values, "status IN (" + fromStatuses + ")");
    }

    private void update(long id, ContentValues values, String condition) {
        resolver.update(DownloadContract.CONTENT_URI, values, where(id, condition), whereArgs(id));
    }

    private String where(long id, String condition) {
        return "_id = ?" + (condition == null ? "" : " AND " + condition)
                + (accessAllDownloads ? "" : " AND notificationpackage = ?");
    }

    private String[] whereArgs(long id) {
        return accessAllDownloads ? new String[]{String.valueOf(id)}
                : new String[]{String.valueOf(id), packageName};
    }

    /** What to download: the uri, the title (also the file name's hint), headers and type. */
    public static class DownloadRequest {
        final Uri uri;
        CharSequence title;
        String mimeType;
        final StringBuilder headers = new StringBuilder();

        public DownloadRequest(Uri uri) {
            this.uri = uri;
        }

        public DownloadRequest setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DownloadRequest addRequestHeader(String header, String value) {
            headers.append(header).append(": ").append(value).append('\n');
            return this;
        }

        public DownloadRequest setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }
    }

    /**
     * A provider cursor as the screens read it: "status" as 1 pending, 2 running, 4 paused,
     * 8 successful or 16 failed, plus "local_uri" (the file's uri, from _data) and "reason"
     * (why it failed or paused).
     */
    public static class DownloadCursorWrapper extends CursorWrapper {
        private static final String[] EXTRA = {"local_uri", "reason"};
        private final int count;

        public DownloadCursorWrapper(Cursor cursor, Uri baseUri) {
            super(cursor);
            count = cursor == null ? 0 : cursor.getColumnCount();
        }

        @Override
        public int getColumnIndex(String name) {
            int index = super.getColumnIndex(name);
            int extra = Arrays.asList(EXTRA).indexOf(name);
            return index >= 0 || extra < 0 ? index : count + extra;
        }

        @Override
        public int getColumnIndexOrThrow(String name) {
            int index = getColumnIndex(name);
            if (index < 0) {
                throw new IllegalArgumentException("column '" + name + "' does not exist");
            }
            return index;
        }

        @Override
        public String getString(int index) {
            if (index == count) {
                int data = super.getColumnIndex("_data");
                String path = data < 0 ? null : super.getString(data);
                return path == null ? null : Uri.fromFile(new File(path)).toString();
            }
            return index > count || isStatus(index) ? String.valueOf(getLong(index)) : super.getString(index);
        }

        @Override
        public int getInt(int index) {
            return (int) getLong(index);
        }

        @Override
        public long getLong(int index) {
            if (index < count && !isStatus(index)) {
                return super.getLong(index);
            }
            int raw = super.getInt(super.getColumnIndex("status"));
            return index == count + 1 ? reason(raw) : status(raw);
        }

        private boolean isStatus(int index) {
            return index == super.getColumnIndex("status");
        }

        static int status(int raw) {
            switch (raw) {
                case DownloadContract.STATUS_PENDING:
                    return 1;
                case DownloadContract.STATUS_RUNNING:
                    return 2;
                case DownloadContract.STATUS_PAUSED_BY_APP:
                case DownloadContract.STATUS_WAITING_TO_RETRY:
                case DownloadContract.STATUS_WAITING_FOR_NETWORK:
                case DownloadContract.STATUS_QUEUED_FOR_WIFI:
                    return 4;
                default:
                    return raw >= 200 && raw < 300 ? 8 : 16;
            }
        }

        /** 1006-1009 for the failures that the list explains, else the HTTP code, or 1000. */
        static int reason(int raw) {
            switch (raw) {
                case DownloadContract.STATUS_INSUFFICIENT_SPACE:
                    return 1006;
                case DownloadContract.STATUS_DEVICE_NOT_FOUND:
                    return 1007;
                case DownloadContract.STATUS_CANNOT_RESUME:
                    return 1008;
                case DownloadContract.STATUS_FILE_ALREADY_EXISTS:
                    return 1009;
                default:
                    return raw < 300 ? 0 : raw < 600 ? raw : 1000;
            }
        }
    }
}
