/*
 * Keeps one process-wide SQLite helper for the browser database at version 17. getInstance builds
 * it lazily and resetInstance drops the cached reference so the next call builds a new one. Table
 * creation is handed to UrlEnterInputDatabaseOperator and BrowserProvider.
 */
package com.veltetor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public class BrowserDatabaseHelper extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "2345db_2";
    private static final int DATABASE_VERSION = 17;
    private static BrowserDatabaseHelper instance;

    private BrowserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized BrowserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's keeps this long-lived
            // singleton from retaining a short-lived one such as an activity.
            instance = new BrowserDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        // Only clears the reference; a helper that is already open is not closed here.
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        UrlEnterInputDatabaseOperator.initTables(db);  //用户url输入记录表
        BrowserProvider.createTables(db);
    }

    /**
     * 旧版本不高于16时创建网址输入记录表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from 16 or lower, e.g. 16 to 17, creates the URL input table; upgrades
        // starting at 17 or above run nothing.
        if (oldVersion <= 16) {
            UrlEnterInputDatabaseOperator.initTables(db);  //用户url输入记录表
        }
    }
}
