package com.veltetor.column.news2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltetor.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * The news channels, kept in NewsSQLHelper's database: the user's channels in their order, the
 * others, and saving the user's choice.
 */
public class ChannelManager {

    private static ChannelManager manager;
    private final NewsSQLHelper helper;

    private ChannelManager() {
        helper = new NewsSQLHelper(Browser.getAppContext());
    }

    public static synchronized ChannelManager getManager() {
        if (manager == null) {
            manager = new ChannelManager();
        }
        return manager;
    }

    /** The user's channels, in the user's order. */
    public List<ChannelItem> getUserChannel() {
        return query(1);
    }

    /** The channels the user has not subscribed to. */
    public List<ChannelItem> getOtherChannel() {
        return query(0);
    }

    private synchronized List<ChannelItem> query(int selected) {
        List<ChannelItem> channels = new ArrayList<ChannelItem>();
        Cursor cursor = helper.getReadableDatabase().query(NewsSQLHelper.TABLE_CHANNEL, null, "selected = ?",
                new String[]{String.valueOf(selected)}, null, null, "orderId");
        while (cursor.moveToNext()) {
            channels.add(new ChannelItem(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name"))));
        }
        cursor.close();
        return channels;
    }

    /** Saves the user's channels in this order, and the others after them. */
    public synchronized void saveChannels(List<ChannelItem> userChannels, List<ChannelItem> otherChannels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            int order = 0;
            for (List<ChannelItem> list : new List[]{userChannels, otherChannels}) {
                for (ChannelItem item : list) {
                    ContentValues values = new ContentValues();
                    values.put("orderId", order++);
                    values.put("selected", list == userChannels ? 1 : 0);
                    db.update(NewsSQLHelper.TABLE_CHANNEL, values, "id = ?", new String[]{String.valueOf(item.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
