/*
 * Plain holder shared by the usage timeline and the usage list; DataManager fills only the fields
 * that each use needs.
 */
package com.syvivel.updater.appmonitor.App_Mo_Data;

/**
 * One usage event of a package (timeline), or one package with its totals (usage list).
 */
public class AppItem {
    public String mName;
    public String mPackageName;
    public int mEventType;
    public long mEventTime;
    public long mUsageTime;
    public int mCount;

    /**
     * Every field is a primitive or an immutable String, so this shallow copy is fully independent
     * of the original.
     */
    public AppItem copy() {
        AppItem item = new AppItem();
        item.mName = mName;
        item.mPackageName = mPackageName;
        item.mEventType = mEventType;
        item.mEventTime = mEventTime;
        item.mUsageTime = mUsageTime;
        item.mCount = mCount;
        return item;
    }
}
