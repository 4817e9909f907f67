package com.veltetor.browser.bookmark.syncbookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a bookmark sync is running, for the screens that show it: the sync button, and the
 * bookmark page that waits for the sync to end before it shows the PC bookmarks folder.
 */
public class BookmarkSyncState {

    public interface SyncStateListener {
        void onSyncStateChanged(boolean isSynced);
    }

    private static final BookmarkSyncState INSTANCE = new BookmarkSyncState();

    private final List<SyncStateListener> listeners = new ArrayList<SyncStateListener>();
    private boolean syncFinished = true;
    private boolean needsSync;

    public static BookmarkSyncState getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSyncFinished() {
        return syncFinished;
    }

    /** Tells the listeners; a finished sync also ends the need for one. */
    public void setSyncFinished(boolean finished) {
        List<SyncStateListener> current;
        synchronized (this) {
            syncFinished = finished;
            needsSync = needsSync && !finished;
            current = new ArrayList<SyncStateListener>(listeners);
        }
        for (SyncStateListener listener : current) {
            listener.onSyncStateChanged(finished);
        }
    }

    /** Set after a sign-in: a sync may start even while the last one has not ended. */
    public synchronized void setNeedsSync(boolean needed) {
        needsSync = needed;
    }

    public synchronized boolean canSync() {
        return syncFinished || needsSync;
    }

    public synchronized void addListener(SyncStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SyncStateListener listener) {
        listeners.remove(listener);
    }
}
