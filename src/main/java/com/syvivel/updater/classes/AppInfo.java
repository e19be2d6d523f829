/*
 * Describes one app for listing screens. Each constructor fills a different subset of fields, and
 * getters return whatever that constructor and later setters stored, with unset fields left null
 * or zero. The Context constructor resolves label, icon, package info and the system-app flag
 * through PackageManager at once. compareTo orders instances by value, highest first, so sorting a
 * list ranks them by that figure.
 */
package com.syvivel.updater.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class AppInfo implements Comparable<AppInfo> {
    private Context mContext;

    private double value;

    private String mFormattedFirstInstalledTime;

    private DrainType drainType;
    private String mName;

    private String mNameWithVersion;

    private boolean isSystemApp;

    private long mAppSize = 0;
    private String mFormattedAppSize;
    private long mFirstInstalledTime = 0;
    private boolean mSelected = false;
    private final HashMap<String, UidToDetail> mUidCache = new HashMap<>();
    public long usageTime;
    public long cpuTime;
    public long cpuFgTime;
    public long wakeLockTime;
    public long tcpBytesReceived;
    public long tcpBytesSent;
    public long wifiRunningTime;

    public long gpsTime;
    public double noCoveragePercent;

    private double percent;

    static class UidToDetail{

    }

    private double[] values;

    private String path;

    public enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        SCREEN,
        APP,
        KERNEL,
        MEDIASERVER,
    }

    private final String mPackageName;
    private String lastUseTimeStr;
    private long lastUseTimeLong;
    private long dirSize;
    private Drawable mIcon;
    private PackageInfo mPackageInfo;


    /**
     * The label must be a String at runtime for the cast to succeed. The display name joins label
     * and version: "Maps" and "11.2" give "Maps 11.2", while a null versionName gives "Maps " with
     * a trailing space.
     */
    public AppInfo(PackageInfo applicationInfo, CharSequence applicationName,
                   Drawable applicationIcon, long appSize, long firstInstalledTime) {
        mPackageInfo = applicationInfo;
        mPackageName = applicationInfo.packageName;
        mName = (String) applicationName;
        mNameWithVersion = mName + " " + (applicationInfo.versionName == null ? "" : applicationInfo.versionName);
        mIcon = applicationIcon;
        mFirstInstalledTime = firstInstalledTime;
        // Going through setAppSize keeps the formatted size in step with the raw one; the install
        // time is formatted once here as dd-MM-yyyy HH:mm.
        setAppSize(appSize);
        mFormattedFirstInstalledTime = AppHelp.setDateFormat(mFirstInstalledTime);
    }

    public AppInfo(String applicationPackage, Drawable applicationIcon, String applicationName, String appSize, long firstInstalledTime) {
        mPackageName = applicationPackage;
        mIcon = applicationIcon;
        mNameWithVersion = applicationName;
        mFormattedFirstInstalledTime = appSize;
        mFirstInstalledTime = firstInstalledTime;
    }

    public AppInfo(String packageName, String appName, String versionName, long firstInstalledTime) {
        mName = appName;
        mPackageName = packageName;
        lastUseTimeStr = versionName;
        lastUseTimeLong = firstInstalledTime;
    }

    public AppInfo(String appName, long appSize, String packageName){
        mPackageName = appName;
        dirSize = appSize;
        mName = packageName;
    }


    /**
     * drainType is fixed to APP and the name and icon are looked up immediately through mContext.
     */
    public AppInfo(Context context, String name, double value) {
        mContext = context;
        this.value = value;
        drainType = DrainType.APP;
        mPackageName = name;
        setQuickNameIcon(mPackageName);
    }

    /**
     * Sorts by value, highest first.
     */
    @Override
    public int compareTo(AppInfo another) {
        // Arguments are swapped so larger values sort first: with this at 5.0 and another at 2.0,
        // Double.compare(2.0, 5.0) is -1, so this comes first. NaN counts as greater than any
        // number and sorts to the front.
        return Double.compare(another.getValue(), getValue());
    }


    public String getAppName() {
        return mName;
    }

    public void setAppName(String name) {
        mName = name;
    }

    public String getAppNameWithVersion() {
        return mNameWithVersion;
    }

    public long getAppSize() {
        return mAppSize;
    }

    public long getDirSize() {
        return dirSize;
    }

    public void setDirSize(long dirSize) {
        this.dirSize = dirSize;
    }


    public void setAppSize(long appSize) {
        mAppSize = appSize;
        // mAppSize changes only here, so getFormattedAppSize matches getAppSize; constructors that
        // skip this leave the formatted size null.
        mFormattedAppSize = com.syvivel.updater.activity.MemoryHelper.formatSize(mAppSize);
    }

    public long getFirstInstalledTime() {
        return mFirstInstalledTime;
    }

    public String getFormattedAppSize() {
        return mFormattedAppSize;
    }

    public String getFormattedFirstInstalledTime() {
        return mFormattedFirstInstalledTime;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getLastUseTimeStr() {
        return lastUseTimeStr;
    }

    public void setLastUseTimeStr(String lastUseTime) {
        this.lastUseTimeStr = lastUseTime;
    }

    public long getLastUseTimeLong() {
        return lastUseTimeLong;
    }

    public void setLastUseTimeLong(long lastUseTime) {
        this.lastUseTimeLong = lastUseTime;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }
    public String getPackageName() {
        return mPackageName;
    }

    public String getPath() {
        return this.path;
    }
    public double getPercentOfTotal() {
        return percent;
    }

    public double getValue() {
        return value;
    }

    public double[] getValues() {
        return values;
    }

    /**
     * Reads mPackageInfo directly, which only the first constructor and a successful lookup in the
     * Context constructor set; on other instances it throws NullPointerException.
     */
    public String getVersionName() {
        return mPackageInfo.versionName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    private void setIsSystemApp(PackageInfo packageInfo) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // Requires both FLAG_SYSTEM and a source directory under /system/ or /vendor/; an updated
        // system app, whose sourceDir sits under /data/app/, therefore counts as not a system app.
        isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (applicationInfo.sourceDir.startsWith("/system/") || packageInfo.applicationInfo.sourceDir.startsWith("/vendor/"));
    }

    private void setQuickNameIcon(String packageName) {
        // mContext is set only by the Context constructor, which is the only caller.
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            mIcon = applicationInfo.loadIcon(packageManager);
            mName = applicationInfo.loadLabel(packageManager).toString();
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data
            // kept.
            mPackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            setIsSystemApp(mPackageInfo);
            mNameWithVersion = mName + " " + (mPackageInfo.versionName == null ? "" : mPackageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failure at the first lookup leaves icon, name and package info unset. A failure at
            // getPackageInfo keeps the icon and name already loaded, but leaves mPackageInfo and
            // mNameWithVersion null and isSystemApp false.
            e.printStackTrace();
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
