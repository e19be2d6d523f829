/*
 * Stores the ignored package names in a one-table SQLite database, ignore.db, keyed by package
 * name. Every method opens a writable database through IgnoreDbHelper with
 * AdmobApplication.admobApp as the Context, does one operation and closes it again, so no
 * connection is held between calls. It depends on admobApp being set, which holds once the
 * application's onCreate has run.
 */
package com.syvivel.updater.appmonitor.App_Mo_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvivel.updater.activity.AdmobApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages the user chose to leave out of the usage list. Each call opens and closes the
 * database of the running application.
 */
public class DbIgnoreExecutor {
    private static final String TABLE_IGNORE = "ignore_list";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final DbIgnoreExecutor mInstance = new DbIgnoreExecutor();

    public static DbIgnoreExecutor getInstance() {
        return mInstance;
    }

    private SQLiteDatabase open() {
        // A new helper is made on each call; the table is created by onCreate the first time the
        // file is opened.
        return new IgnoreDbHelper(AdmobApplication.admobApp).getWritableDatabase();
    }

    /**
     * A package already in the list is left as it is.
     */
    public void insertItem(String packageName) {
        SQLiteDatabase db = open();
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE_NAME, packageName);
        // With the primary key, CONFLICT_IGNORE turns a duplicate insert into a no-op instead of
        // an error.
        db.insertWithOnConflict(TABLE_IGNORE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    public void deleteItem(String packageName) {
        SQLiteDatabase db = open();
        // The name is bound as a value, not pasted into the SQL; deleting a name that is not
        // stored changes nothing.
        db.delete(TABLE_IGNORE, KEY_PACKAGE_NAME + " = ?", new String[]{packageName});
        db.close();
    }

    public List<String> getAllItems() {
        List<String> items = new ArrayList<>();
        SQLiteDatabase db = open();
        // Sorted by package name; column 0 is the only column asked for.
        Cursor cursor = db.query(TABLE_IGNORE, new String[]{KEY_PACKAGE_NAME}, null, null, null, null, KEY_PACKAGE_NAME);
        while (cursor.moveToNext()) {
            items.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return items;
    }

    private static class IgnoreDbHelper extends SQLiteOpenHelper {
        IgnoreDbHelper(Context context) {
            super(context, "ignore.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key keeps package names unique, which the conflict rule in insertItem
            // depends on.
            db.execSQL("create table " + TABLE_IGNORE + " (" + KEY_PACKAGE_NAME + " text primary key)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
