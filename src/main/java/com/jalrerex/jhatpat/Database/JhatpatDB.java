package com.jalrerex.jhatpat.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JhatpatDB extends SQLiteOpenHelper {
    public static final String DBNAME = "JhatpatDB";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every table, so all
     * locally cached rows are lost.
     */
    public static final int DBVERSION = 2;

    public static JhatpatDB mInstance = null;

    public JhatpatDB(Context context) {
        super(context, DBNAME, null, DBVERSION);

    }

    /**
     * One shared helper per process, built on the application context so the static field does not
     * hold the caller's Activity.
     * Synchronized, since the sync service and the screens can ask for it at once, and two helpers
     * would both create the tables.
     */
    public static synchronized JhatpatDB getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JhatpatDB(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: the managers read cursors by index, so inserting or reordering
        // columns shifts every read.
        db.execSQL("create table category_db(local_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER, name text,hasChildren text,checkStatus INTEGER)");
        db.execSQL("create table city(id INTEGER PRIMARY KEY AUTOINCREMENT,city_id INTEGER,city_name text)");
        db.execSQL("create table subcategory(id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, subcategory_id INTEGER, subcategory_name TEXT,checkStatus INTEGER)");
        db.execSQL("create table add_category(id INTEGER PRIMARY KEY AUTOINCREMENT,category_id TEXT,Category_name TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all local data and recreates the schema; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS category_db");
        db.execSQL("DROP TABLE IF EXISTS city");
        db.execSQL("DROP TABLE IF EXISTS subcategory");
        db.execSQL("DROP TABLE IF EXISTS add_category");
        onCreate(db);
    }
}
