/*
 * Content URIs for the browser's own provider. Bookmarks, history, searches and combined each
 * append one path segment to the base URI.
 */
package com.veltetor.compat;

import android.net.Uri;

public class BrowserContract {

    public static final Uri contentUri = Uri
            .parse("content://com.browsermini_phone");

    public static final class Bookmarks {

        public static final Uri bookmarksUri = Uri.withAppendedPath(contentUri,
                "bookmarks");
        /**
         * Folder URIs are nested one level under the bookmarks path, not under the base URI.
         */
        public static final Uri folderUri = Uri.withAppendedPath(bookmarksUri,
                "folder");
    }

    public static final class History {

        public static final Uri historyUri = Uri.withAppendedPath(contentUri,
                "history");
    }

    public static final class Searches {

        public static final Uri searchesUri = Uri.withAppendedPath(contentUri,
                "searches");
    }

    public static final class Combined {
        public static final Uri combinedUri = Uri.withAppendedPath(contentUri,
                "combined");
    }
}
