package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.veltetor.AppSettings;
import com.veltetor.compat.BrowserContract.Bookmarks;
import com.veltetor.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The bookmark sync protocol's pieces: the encoding of "postdata", the version the server last
 * answered with and the version of the bookmarks held here, the upload of the local bookmarks and
 * the writing of the server's bookmarks that download.php returns.
 */
public class BookmarkSyncUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String LOCAL_VERSION = "bookmark_local_version";
    private static final String SERVER_VERSION = "bookmark_version";

    /**
     * The transfer encoding of "postdata": its UTF-8 bytes in URL-safe Base64 without padding, so
     * the value passes the callers' URL encoding unchanged. The server reads it with decrypt.
     */
    public static String encrypt(String postdata) {
        return Base64.encodeToString(postdata.getBytes(UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String decrypt(String postdata) {
        return new String(Base64.decode(postdata, Base64.URL_SAFE), UTF_8);
    }

    /** The server's version that changes are sent against. */
    public static String getVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_VERSION, "0");
    }

    public static String getVersionCode(Context context) {
        return getVersion(context);
    }

    public static void saveVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SERVER_VERSION, version).commit();
    }

    public static void setBookmarkVersion(Context context, String version) {
        saveVersion(context, version);
    }

    /** The server's version that the bookmarks held here match. */
    public static String getLocalVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LOCAL_VERSION, null);
    }

    public static void setLocalVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LOCAL_VERSION, version).commit();
    }

    public static void setSyncedVersion(Context context, String version) {
        setLocalVersion(context, version);
    }

    /** The live links of the mobile folder, newest first, as the JSON array [{title, url}]; "" if none. */
    public static String getLocalFavorites(Context context) {
        Cursor cursor = context.getContentResolver().query(Bookmarks.bookmarksUri, new String[]{"title", "url"},
                "parent = ? and folder = ? and deleted = ? and (sourceid != -1 or sourceid is null)",
                new String[]{"10000", "0", "0"}, "sort desc");
        JSONArray favorites = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                favorites.put(new JSONObject().put("title", cursor.getString(0)).put("url", cursor.getString(1)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return favorites.length() == 0 ? "" : favorites.toString();
    }

    /**
     * Replaces the bookmarks that hold nothing unsent (of this user, or of no user) with the
     * server's: {"version", "data": [{id, type "folder"|"link", title, url, parent}]} in the
     * server's order. The mobile folder's items go to 10000, the rest of the top level to 10001
     * (the PC bookmarks), deeper items under their folder's server id.
     */
    public static void writeDownloadedBookmarks(String body, Context context, String uid, String accountType) {
        JSONObject download;
        try {
            download = new JSONObject(body);
            JSONArray items = download.getJSONArray("data");
            String mobileFolder = AppSettings.getInstance().getFolderId();
            JSONObject names = new JSONObject();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                names.put(item.getString("id"), item.optString("title"));
            }
            ContentValues[] rows = new ContentValues[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String parent = item.getString("parent");
                boolean folder = "folder".equals(item.getString("type"));
                if (item.getString("id").equals(mobileFolder)) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put("sourceid", item.getString("id"));
                row.put("folder", folder ? 1 : 0);
                row.put("title", item.optString("title"));
                row.put("url", folder ? null : item.optString("url"));
                row.put("parent", parent.equals(mobileFolder) ? "10000" : parent.equals("0") ? "10001" : parent);
                row.put("sync5", parent.equals("0") ? "" : names.optString(parent));
                row.put("sync3", item.optString("title"));
                row.put("sync4", folder ? null : item.optString("url"));
                row.put("sort", items.length() - i);
                row.put("dirty", 0);
                row.put("account_name", uid);
                rows[i] = row;
            }
            context.getContentResolver().delete(Bookmarks.bookmarksUri,
                    "dirty = 0 and (account_name = ? or account_name is null)", new String[]{uid});
            for (ContentValues row : rows) {
                if (row != null) {
                    context.getContentResolver().insert(Bookmarks.bookmarksUri, row);
                }
            }
            setLocalVersion(context, download.optString("version", getLocalVersion(context)));
        } catch (JSONException e) {
            Logger.error("BookmarkSyncUtil", "download is not a bookmark list: " + e);
        }
    }
}
