package com.obretor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obretor.core.Logger;

final class WifiDbHelper extends SQLiteOpenHelper {
    public WifiDbHelper(Context context) {
        super(context, "com.obretor.push.ap.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS ap (ty VARCHAR DEFAULT \'unknown\', lo VARCHAR DEFAULT \'unknown\', bs VARCHAR PRIMARY KEY, si VARCHAR NOT NULL, pa VARCHAR,ur VARCHAR, UNIQUE (ty, bs), UNIQUE (lo, bs))");
            database.execSQL("CREATE TABLE IF NOT EXISTS setting (ni NUMERIC PRIMARY KEY, ti VARCHAR, ct VARCHAR NOT NULL, ic BLOB, ex VARCHAR)");
            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            Logger.logError(e);
        }
        finally {
            database.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
