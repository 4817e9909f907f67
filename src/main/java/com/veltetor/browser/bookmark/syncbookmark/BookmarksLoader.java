/*
 * Loads the top-level bookmark rows for one account as a cursor: rows whose parent is 10000, that
 * are not deleted, and whose sourceid is not -1 or is null, sorted by the sort column descending.
 * The account filter lives in the selection, not the URI. The constructor and every setter below
 * re-append it, so later query changes keep it.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.veltetor.compat.BrowserContract;

/**
 * AsyncTaskLoader Class to load the Browser bookmarks
 */
public class BookmarksLoader extends CursorLoader {

    /**
     * The column order fixes the cursor indexes the adapter reads: 0 id, 1 url, 2 title, 3
     * favicon, 6 folder, 8 parent, 10 sort, 11 sync5.
     */
    public static final String[] PROJECTION = new String[] {
        "_id",
        "url",
        "title",
        "favicon",
        "thumbnail",
        "touch_icon",
        "folder",
        "position",
        "parent",
        "sourceid",
        "sort",
        "sync5",
    };
    private String accountType;
    private String accountName;

    static private String selection = "parent = ? and deleted = ? and (sourceid !=-1 or sourceid is null)";
    static private String sortOrder = "sort desc";

    static private String[] selectionArgs = {
        "10000","0"
    };

    public BookmarksLoader(Context context, String accountType,String accountName) {
        // Java evaluates these arguments left to right, so buildAccountUri has already rewritten
        // the static selection and selectionArgs by the time they are read here.
        super(context, buildAccountUri(BrowserContract.Bookmarks.bookmarksUri, accountType, accountName),
                PROJECTION, selection, selectionArgs, sortOrder);
        this.accountType = accountType;
        this.accountName = accountName;
    }

    private static Uri buildAccountUri(Uri uri, String accountType, String accountName) {
        // These static fields are shared by every instance and are rewritten on each construction.
        selection = "parent = ? and deleted = ? and (sourceid !=-1 or sourceid is null)"
                + accountClause(accountName);
        selectionArgs = withAccountArg(new String[] {"10000", "0"}, accountName);
        return uri.buildUpon().build();
    }

    private static String accountClause(String accountName) {
        // A null account uses is null with no placeholder, which is why withAccountArg then adds
        // no argument.
        return accountName == null ? " and account_name is null" : " and account_name = ?";
    }

    /**
     * Example: {"10000","0"} with account "a" gives {"10000","0","a"}, and null args give just
     * {"a"}.
     */
    private static String[] withAccountArg(String[] args, String accountName) {
        if (accountName == null) {
            return args;
        }
        int length = args == null ? 0 : args.length;
        String[] result = new String[length + 1];
        if (length > 0) {
            System.arraycopy(args, 0, result, 0, length);
        }
        result[length] = accountName;
        return result;
    }

    @Override public void setUri(Uri uri) {
        Uri newUri = buildAccountUri(uri, accountType, accountName);
        super.setUri(newUri);
    }

    /**
     * Callers pass the selection without the account clause, since the clause is appended on every
     * call.
     */
    @Override public void setSelection(String selection) {
        String newSelection = selection + accountClause(accountName);
        super.setSelection(newSelection);
    }

    @Override public void setSelectionArgs(String[] selectionArgs) {
        String[] newSelectionArgs = withAccountArg(selectionArgs, accountName);
        super.setSelectionArgs(newSelectionArgs);
    }
}
