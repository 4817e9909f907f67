/*
 * Loads bookmark rows through the support CursorLoader with a fixed projection, selection and sort
 * order. It returns non-folder, non-deleted rows whose parent is 10000, excluding those with
 * sourceid -1, ordered by the sort column descending.
 */
package com.veltetor.commwebsite;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.veltetor.compat.BrowserContract.Bookmarks;

/**
 * CursorLoader for the top-level, non-folder bookmarks.
 */
public class BookmarksLiteLoader extends CursorLoader{
    public static final String[] projection = {
            "_id",
            "url",
            "title",
            "favicon",
            "thumbnail",
            "touch_icon",
            "folder",
            "position",
            "parent",
            "sourceid"
    };
    String accountName;
    String accountType;
    static String selection = "parent = ? and deleted = ? and folder = ? and (sourceid!=-1 or sourceid is null)";
    /**
     * These values fill the placeholders in order: parent = 10000, deleted = 0 and folder = 0.
     */
    static String[] selectionArgs = new String[] {"10000", "0", "0"};
    static String sortOrder = "sort desc";

    // The account arguments are not applied to the uri.
    static Uri buildUri(Uri baseUri, String accountName, String accountType) {
        Uri.Builder builder = baseUri.buildUpon();
        return builder.build();
    }

    public BookmarksLiteLoader(Context context, String accountName, String accountType) {
        super(context, buildUri(Bookmarks.bookmarksUri, accountName,
                accountType), projection, selection, selectionArgs, sortOrder);
        this.accountName = accountName;
        this.accountType = accountType;
    }

    @Override
    public void setUri(Uri uri) {
        // A replacement URI passes through buildUri, just like the one given in the constructor.
        super.setUri(buildUri(uri, accountName, accountType));
    }

    @Override
    public void setSelection(String selection) {
        super.setSelection(selection);
    }

    @Override
    public void setSelectionArgs(String[] selectionArgs) {
        super.setSelectionArgs(selectionArgs);
    }
}
