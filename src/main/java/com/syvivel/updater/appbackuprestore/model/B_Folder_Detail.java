/*
 * Fixes the backup folder as AppBackup under the external storage root, a path worked out once
 * when the class loads.
 */
package com.syvivel.updater.appbackuprestore.model;

import android.os.Environment;

/**
 * Where backups are written to and read from.
 */
public class B_Folder_Detail {

    public static final String BACKUP_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/AppBackup";
}
