/*
 * Holds static tab titles and static fields for a selected app's name, package, package info and
 * backup file list. It also formats epoch milliseconds as "dd-MM-yyyy HH:mm" in the default time
 * zone; for example, 0 gives "01-01-1970 00:00" under UTC.
 */
package com.syvivel.updater.classes;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;

import com.syvivel.updater.appbackuprestore.model.B_Data_File;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppHelp {

    public static CharSequence[] array_apps_tabs_title = {"Installed Apps", "System Apps"};

    public static String app_name = "";
    public static String app_package = "";
    public static PackageInfo selected_package_info = null;
    public static List<B_Data_File> selected_b_app_file;

    @SuppressLint({"SimpleDateFormat"})
    public static String setDateFormat(long millisec) {
        Date date = new Date(millisec);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
    }
}
