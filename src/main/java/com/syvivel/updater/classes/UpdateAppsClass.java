/*
 * Every field is public and mutable. The constructor leaves the number at 0, the strings empty,
 * and pkg_info, require_permissions and both icon fields null, so readers must allow for those
 * nulls.
 */
package com.syvivel.updater.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

/**
 * Plain holder of one app row of the update checker and of SoftwareUpdateSqlite.
 */
public class UpdateAppsClass {

    public int row_id = 0;
    public PackageInfo pkg_info = null;
    public String app_name = "";
    public String app_package = "";
    public String app_version = "";
    public String install_time = "";
    public String last_update_time = "";
    public String check_update = "";
    public String target_sdk_version = "";
    public String app_path = "";
    public String[] require_permissions = null;
    public byte[] icon_byte = null;
    public Bitmap icon_bitmap = null;

    public UpdateAppsClass() {
    }
}
