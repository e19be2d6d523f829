/*
 * Holds the details of one installed app that the backup list shows and lets the user select;
 * fields start empty or false until the setters fill them.
 */
package com.syvivel.updater.appbackuprestore.model;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An installed app offered for backup; file is its installed APK.
 */
public class B_Data_File {

    private PackageInfo packageInfo;
    /**
     * The name and the version name together make the backup file name that
     * Utils.backupExistChecker looks for, so both must be set before that check runs.
     */
    private String app_name = "";
    private String packgae_name = "";
    private String version_name = "";
    private int version_code;
    private Drawable app_icon;
    private File file;
    /**
     * Set by Utils.backupExistChecker; decides whether the row's backup marker is visible.
     */
    private boolean backup_exist = false;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setPackgae_name(String packgae_name) {
        this.packgae_name = packgae_name;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.app_icon = app_icon;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isBackup_exist() {
        return backup_exist;
    }

    public void setBackup_exist(boolean backup_exist) {
        this.backup_exist = backup_exist;
    }
}
