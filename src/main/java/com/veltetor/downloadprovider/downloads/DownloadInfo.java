package com.veltetor.downloadprovider.downloads;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * One download row as DownloadService and DownloadNotifier see it (raw status, local uri).
 */
class DownloadInfo {
    long id;
    String uri;
    int status;
    int visibility;
    String title;
    String description;
    String referer;
    String mimeType;
    String headers;
    String fileName;
    String localUri;
    long totalBytes;
    long currentBytes;
    long lastModified;

    DownloadInfo(Cursor c) {
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        uri = c.getString(c.getColumnIndexOrThrow("uri"));
        status = c.getInt(c.getColumnIndexOrThrow("status"));
        visibility = c.getInt(c.getColumnIndexOrThrow("visibility"));
        title = c.getString(c.getColumnIndexOrThrow("title"));
        mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
        headers = c.getString(c.getColumnIndexOrThrow("headers"));
        fileName = c.getString(c.getColumnIndexOrThrow("_data"));
        localUri = fileName == null ? null : Uri.fromFile(new File(fileName)).toString();
        totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
        currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
        lastModified = c.getLong(c.getColumnIndexOrThrow("lastmod"));
    }
}
