/*
 * Stores each push message or notification as a row of one SQLite table, with its kind, its title,
 * its content and the time it was saved in milliseconds. initHelper must run once before getHelper
 * is used; until then getHelper returns null.
 */
package com.dorrobex.alipush;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the push messages and notifications this process receives. One helper per process, made
 * by initHelper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "alipush.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_PUSH = "push_message";
    /**
     * The single instance for the process. It is built from the application context, so it holds
     * no activity.
     */
    private static DatabaseHelper helper;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void initHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    public static DatabaseHelper getHelper() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; _id is assigned by the database for
        // each new row.
        db.execSQL("CREATE TABLE " + TABLE_PUSH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " kind TEXT NOT NULL, title TEXT, content TEXT, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** kind is "message" or "notification". */
    public long save(String kind, String title, String content) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("title", title);
        values.put("content", content);
        values.put("time", System.currentTimeMillis());
        // insert returns the new row id, or -1 if the row could not be written.
        return getWritableDatabase().insert(TABLE_PUSH, null, values);
    }
}
