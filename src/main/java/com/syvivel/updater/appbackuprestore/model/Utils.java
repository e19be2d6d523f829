/*
 * Scans the backup folder, both to list the saved APKs for restore and to mark which installed
 * apps already have a backup there.
 */
package com.syvivel.updater.appbackuprestore.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * The .apk files in the backup folder, by file name; empty when the folder does not exist.
     */
    public static List<R_Data_File> loadBackupAPK(Context context) {
        List<R_Data_File> apkList = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // turns that into an empty list.
        File[] files = new File(B_Folder_Detail.BACKUP_FOLDER).listFiles();
        if (files != null) {
            // File objects compare by path, and all of them share the folder, so this orders them
            // by file name.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    apkList.add(new R_Data_File(file));
                }
            }
        }
        return apkList;
    }

    /**
     * Marks each app whose name_version.apk, the name a backup is saved under, is in the backup
     * folder.
     */
    public static List<B_Data_File> backupExistChecker(List<B_Data_File> app_list, Context context) {
        for (B_Data_File app : app_list) {
            // Example: app "Notes" at version "1.2" is looked for as Notes_1.2.apk; the list is
            // changed in place and the same list is returned.
            File file = new File(B_Folder_Detail.BACKUP_FOLDER, app.getApp_name() + "_" + app.getVersion_name() + ".apk");
            app.setBackup_exist(file.exists());
        }
        return app_list;
    }
}
