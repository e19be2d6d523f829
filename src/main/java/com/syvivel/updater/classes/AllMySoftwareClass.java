/*
 * Plain holder for one installed app's display data, with public fields that start as empty
 * strings or null until a caller fills them.
 */
package com.syvivel.updater.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AllMySoftwareClass {

    public String app_name = "";
    public String app_package = "";
    public String app_version = "";
    public String install_time = "";
    public String last_update_time = "";
    public Drawable icon_drawable  = null;
    public Bitmap icon_bitmap = null;
    public PackageInfo packageInfo = null;

    public AllMySoftwareClass() {
    }



}
