package com.veltetor.column.news2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The news channels' database: table "channel" (id = the channel's type on the news server, name,
 * orderId, selected = 1 for the user's channels), filled with the default channels when created.
 */
public class NewsSQLHelper extends SQLiteOpenHelper {

    public static final String TABLE_CHANNEL = "channel";

    /** The default channels: id, name, subscribed. */
    private static final Object[][] DEFAULT_CHANNELS = {
            {660, "推荐", true}, {661, "社会", true}, {662, "娱乐", true}, {663, "体育", true},
            {10721, "段子", true}, {664, "科技", false}, {665, "财经", false}, {666, "军事", false},
            {667, "汽车", false},
    };

    public NewsSQLHelper(Context context) {
        super(context, "news_channel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (id INTEGER PRIMARY KEY, name TEXT, orderId INTEGER, selected INTEGER)");
        for (int i = 0; i < DEFAULT_CHANNELS.length; i++) {
            ContentValues values = new ContentValues();
            values.put("id", (Integer) DEFAULT_CHANNELS[i][0]);
            values.put("name", (String) DEFAULT_CHANNELS[i][1]);
            values.put("orderId", i);
            values.put("selected", (Boolean) DEFAULT_CHANNELS[i][2] ? 1 : 0);
            db.insert(TABLE_CHANNEL, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
