/*
 * Wraps one file found in the backup folder; the file cannot change after construction.
 */
package com.syvivel.updater.appbackuprestore.model;

import java.io.File;

/**
 * A saved APK in the backup folder.
 */
public class R_Data_File {

    private final File file;

    public R_Data_File(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }
}
