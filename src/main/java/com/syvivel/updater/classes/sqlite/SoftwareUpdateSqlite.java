/*
 * Keeps one SQLite table of per-app records and turns its rows back into UpdateAppsClass objects.
 * A caller must first call open, openToRead or openToWrite, which build the inner SQLiteHelper and
 * set the shared sqLiteDatabase field. The insert and delete methods then use that field, and
 * getAppsList replaces it with a readable database. Permission arrays are joined into one
 * separated string on insert and split back on read. Icons are stored as blobs and decoded to
 * bitmaps when listed. close releases the helper's database.
 */
package com.syvivel.updater.classes.sqlite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syvivel.updater.R;
import com.syvivel.updater.classes.UpdateAppsClass;

import java.util.ArrayList;
import java.util.List;

public class SoftwareUpdateSqlite {


    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "appupdates.db";

    public static final String APPS_TABLE = "require_update_data";
    public static final String KEY_ROW_ID = "row_id";

    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_APP_PACKAGE = "app_package";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    public static final String KEY_CHECK_UPDATE = "check_update";
    public static final String KEY_TARGET_VERSION = "target_version";
    public static final String KEY_APP_PATH = "app_path";
    public static final String KEY_REQUIRED_PERMISSIONS = "require_permissions";
    public static final String KEY_APP_ICON = "app_icon";

    /**
     * Joins permission names into one column; a permission name containing this text would come
     * back split into extra entries.
     */
    private static final String strSeparator = "__,__";
    private final Context context;
    /**
     * Reassigned for every row read by getAppsList, so afterwards it holds the last row's object,
     * or its earlier value if the table was empty.
     */
    UpdateAppsClass currentApp;
    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;

    /**
     * The icon column is NOT NULL, so inserting a null icon violates the constraint, and
     * InsertAppsData's insertOrThrow throws instead of returning -1.
     */
    private static final String CREATE_APPS_TABLE =
            "create table "
                    + APPS_TABLE
                    + " ("
                    + KEY_ROW_ID
                    + " integer primary key autoincrement, "
                    + KEY_APP_NAME
                    + " varchar(200), "
                    + KEY_APP_PACKAGE
                    + " varchar(200),"
                    + KEY_APP_VERSION
                    + " varchar(200), "
                    + KEY_INSTALL_TIME
                    + " varchar(200),"
                    + KEY_LAST_UPDATE_TIME
                    + " varchar(200), "
                    + KEY_CHECK_UPDATE
                    + " varchar(200),"
                    + KEY_TARGET_VERSION
                    + " varchar(200), "
                    + KEY_APP_PATH
                    + " varchar(200),"
                    + KEY_REQUIRED_PERMISSIONS
                    + " varchar(1000),"
                    + KEY_APP_ICON
                    + " BLOB NOT NULL"
                    + ");";

    public SoftwareUpdateSqlite(Context c) {

        this.context = c;
    }

    /**
     * Elements are concatenated with the separator between them, e.g. {"A","B"} gives "A__,__B". A
     * null array gives "-", an empty array gives "", and a null element becomes the text "null"
     * through string concatenation.
     */
    public static String convertArrayToString(String[] array) {
        String str = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                str = str + array[i];
                // Do not append the separator after the last element
                if (i < array.length - 1) {
                    str = str + strSeparator;
                }
            }
        } else {
            str = "-";
        }

        return str;
    }

    /**
     * The separator is used as a regex but has no metacharacters, so it splits literally. "-"
     * gives {"-"}, "" gives {""}, and trailing empty pieces are dropped. str must be non-null.
     */
    public static String[] convertStringToArray(String str) {
        return str.split(strSeparator);
    }

    /**
     * Needs open or openToWrite first so sqLiteDatabase is writable. Returns the new row id. Any
     * constraint or SQL failure is thrown as an SQLException rather than reported through the
     * return value.
     */
    public long InsertAppsData(String str_appName,String str_app_package,String str_app_version,String str_install_time,String str_last_update_time,String str_check_update,String str_target_version,String str_app_path,String[] str_require_permissions,byte[] str_app_icon) {

        String requiredPermissions = SoftwareUpdateSqlite.convertArrayToString(str_require_permissions);

        ContentValues cv = new ContentValues();

        cv.put(SoftwareUpdateSqlite.KEY_APP_NAME, str_appName);
        cv.put(SoftwareUpdateSqlite.KEY_APP_PACKAGE, str_app_package);
        cv.put(SoftwareUpdateSqlite.KEY_APP_VERSION, str_app_version);

        cv.put(SoftwareUpdateSqlite.KEY_INSTALL_TIME, str_install_time);
        cv.put(SoftwareUpdateSqlite.KEY_LAST_UPDATE_TIME, str_last_update_time);
        cv.put(SoftwareUpdateSqlite.KEY_CHECK_UPDATE, str_check_update);
        cv.put(SoftwareUpdateSqlite.KEY_TARGET_VERSION, str_target_version);
        cv.put(SoftwareUpdateSqlite.KEY_APP_PATH, str_app_path);
        cv.put(SoftwareUpdateSqlite.KEY_REQUIRED_PERMISSIONS, requiredPermissions);
        cv.put(SoftwareUpdateSqlite.KEY_APP_ICON, str_app_icon);

        return sqLiteDatabase.insertOrThrow(SoftwareUpdateSqlite.APPS_TABLE, null, cv);

    }


    /**
     * Closes through the helper; sqLiteDatabase still points at the closed database, so one of the
     * open methods must run again before further calls.
     */
    public void close() {
        sqLiteHelper.close();
    }

    /**
     * Clears every row. SQLite's autoincrement counter is not reset, so later inserts continue
     * numbering after the highest id ever used.
     */
    public void deleteAllAppsData() {

        String DELETE_ALL_INFO_QUERY = "delete from " + APPS_TABLE;

        sqLiteDatabase.execSQL(DELETE_ALL_INFO_QUERY);

    }

    public void deleteAppsData_byID(int id) {
        // Because id is an int, the concatenated where clause can only hold a number; no rows are
        // removed if none match.
        sqLiteDatabase.delete(APPS_TABLE, KEY_ROW_ID + "=" + id, null);
    }


    /**
     * Reads every row in table order and builds one UpdateAppsClass per row. Null text columns are
     * replaced by "-" and the rest are trimmed. sqLiteHelper must already exist from an open
     * method. An empty list is returned when there are no rows.
     */
    @SuppressLint("SuspiciousIndentation")
    public List<UpdateAppsClass> getAppsList() {

        List<UpdateAppsClass> listApps = new ArrayList<>();
        String GET_INFO_QUERY = "SELECT * FROM " + APPS_TABLE;

        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(GET_INFO_QUERY, null);


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        // Column names match CREATE_APPS_TABLE; getColumnIndex would return -1 for
                        // a name not in the table.
                        int row_id = cursor.getInt(cursor.getColumnIndex(KEY_ROW_ID));
                        String app_name = cursor.getString(cursor.getColumnIndex(KEY_APP_NAME));
                        String app_package = cursor.getString(cursor.getColumnIndex(KEY_APP_PACKAGE));
                        String app_version = cursor.getString(cursor.getColumnIndex(KEY_APP_VERSION));
                        String install_time = cursor.getString(cursor.getColumnIndex(KEY_INSTALL_TIME));
                        String last_update_time = cursor.getString(cursor.getColumnIndex(KEY_LAST_UPDATE_TIME));
                        String check_update = cursor.getString(cursor.getColumnIndex(KEY_CHECK_UPDATE));
                        String target_version = cursor.getString(cursor.getColumnIndex(KEY_TARGET_VERSION));
                        String app_path = cursor.getString(cursor.getColumnIndex(KEY_APP_PATH));
                        String str_permissions = cursor.getString(cursor.getColumnIndex(KEY_REQUIRED_PERMISSIONS));
                        // A permissions value stored as "-" from a null array comes back as {"-"}.
                        String[] arr_permission = convertStringToArray(str_permissions);

                        byte[] ImageByte = cursor.getBlob(cursor.getColumnIndex(KEY_APP_ICON));
                        // decodeByteArray returns null for bytes that are not a supported image,
                        // which selects the bundled drawable below.
                        Bitmap app_icon = BitmapFactory.decodeByteArray(ImageByte, 0, ImageByte.length);
                        if (app_icon == null) {
                            app_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_commen);
                        }

                        if (app_name == null) {


                            app_name = "-";

                        }
                        if (app_package == null) {

                            app_package = "-";

                        }
                        if (app_version == null) {

                            app_version = "-";

                        }
                        if (install_time == null) {

                            install_time = "-";

                        }

                        if (last_update_time == null) {

                            last_update_time = "-";

                        }
                        if (check_update == null) {

                            check_update = "-";

                        }
                        if (target_version == null) {

                            target_version = "-";

                        }
                        if (app_path == null) {

                            app_path = "-";

                        }
                        if (arr_permission == null) {

                            arr_permission = new String[]{"-"};

                        }


                            currentApp = new UpdateAppsClass();

                            currentApp.row_id = row_id;

                            currentApp.app_name = app_name.trim();
                            currentApp.app_package = app_package.trim();
                            currentApp.app_version = app_version.trim();
                            currentApp.install_time = install_time.trim();

                            currentApp.last_update_time = last_update_time.trim();
                            currentApp.check_update = check_update.trim();
                            currentApp.target_sdk_version = target_version.trim();
                            currentApp.app_path = app_path.trim();

                            currentApp.require_permissions = arr_permission;

                            // The raw stored bytes are kept even when the bitmap is the fallback
                            // drawable, so icon_byte and icon_bitmap can differ.
                            currentApp.icon_byte = ImageByte;
                            currentApp.icon_bitmap = app_icon;

                            listApps.add(currentApp);



                    } while (cursor.moveToNext());
                }

            } else {

                // Reached when the query returns zero rows, not when the cursor is null.
                Log.e("Cursor ::", "Cursor null...");
            }
            // Closed in both the rows and no-rows cases so the cursor's window is released.
            cursor.close();

        }


        return listApps;

    }


    /**
     * Creating the helper and asking for a writable database runs onCreate the first time the file
     * is made. Returning this allows new SoftwareUpdateSqlite(ctx).open() chaining.
     */
    public SoftwareUpdateSqlite open() {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;

    }

    /**
     * Android normally hands back a writable database here too, falling back to read-only only
     * when it cannot be opened for writing.
     */
    public SoftwareUpdateSqlite openToRead() {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;

    }

    public SoftwareUpdateSqlite openToWrite() {
        sqLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    public class SQLiteHelper extends SQLiteOpenHelper {

        /**
         * The name, factory and version arguments are ignored; the helper always opens
         * DATABASE_NAME at DATABASE_VERSION.
         */
        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not yet exist.
            db.execSQL(CREATE_APPS_TABLE);
        }

        /**
         * Empty, so raising DATABASE_VERSION would call this and leave the existing schema and
         * rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // Applied on every open, keeping the database in rollback-journal mode instead of
            // write-ahead logging.
            db.disableWriteAheadLogging();
        }
    }

}
