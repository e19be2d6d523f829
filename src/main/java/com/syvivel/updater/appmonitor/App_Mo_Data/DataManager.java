/*
 * Singleton that turns raw usage events into either one package's timeline or a ranked list of
 * packages. Both queries ask AppUtil for a time range from the SortEnum of the day argument and
 * read the events through UsageStatsManager, which returns data only once usage access is granted.
 * Foreground time comes from pairing each ACTIVITY_RESUMED with the next ACTIVITY_PAUSED of the
 * same package. The list query then filters through DbIgnoreExecutor and PreferenceManager and
 * names each package through AppUtil.
 */
package com.syvivel.updater.appmonitor.App_Mo_Data;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syvivel.updater.appmonitor.App_Mo_db.DbIgnoreExecutor;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.appmonitor.App_Mo_util.PreferenceManager;
import com.syvivel.updater.appmonitor.App_Mo_util.SortEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads usage events (openings, closings and user interactions) from UsageStatsManager for the
 * period chosen by its SortEnum position.
 */
public class DataManager {
    private static final DataManager mInstance = new DataManager();

    public static DataManager getInstance() {
        return mInstance;
    }

    private UsageEvents queryEvents(Context context, int day) {
        // range[0] is the start and range[1] the end of the period, passed straight to
        // queryEvents.
        long[] range = AppUtil.getTimeRange(SortEnum.getSortEnum(day));
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        return manager.queryEvents(range[0], range[1]);
    }

    /**
     * The package's events in time order. A closing event carries the time since the opening
     * before it (0 when the period began with the app open); the last item carries the number of
     * openings.
     */
    public List<AppItem> getTargetAppTimeline(Context context, String packageName, int day) {
        List<AppItem> items = new ArrayList<>();
        UsageEvents events = queryEvents(context, day);
        // One Event object is reused and each getNextEvent overwrites it, so its values are copied
        // into a new AppItem before the next read.
        UsageEvents.Event event = new UsageEvents.Event();
        // 0 means no opening is pending; a pause seen while it is 0 gets no usage time.
        long openTime = 0;
        int count = 0;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            int type = event.getEventType();
            // Other packages and other event types are skipped, so count and openTime follow only
            // this package.
            if (!packageName.equals(event.getPackageName()) || (type != UsageEvents.Event.ACTIVITY_RESUMED && type != UsageEvents.Event.ACTIVITY_PAUSED
                    && type != UsageEvents.Event.USER_INTERACTION)) {
                continue;
            }
            AppItem item = new AppItem();
            item.mPackageName = packageName;
            item.mEventType = type;
            item.mEventTime = event.getTimeStamp();
            if (type == UsageEvents.Event.ACTIVITY_RESUMED) {
                openTime = item.mEventTime;
                count++;
            } else if (type == UsageEvents.Event.ACTIVITY_PAUSED && openTime > 0) {
                // Example: resumed at 10000 ms and paused at 25000 ms puts 15000 ms on the pause
                // item; openTime is reset, so a second pause without a new opening gets 0.
                item.mUsageTime = item.mEventTime - openTime;
                openTime = 0;
            }
            items.add(item);
        }
        if (!items.isEmpty()) {
            // The count rides on the last item only; with no events the list is empty and no count
            // is returned.
            items.get(items.size() - 1).mCount = count;
        }
        return items;
    }

    /**
     * The packages opened in the period, each with its name, foreground time (summed as in the
     * timeline) and number of openings, most used first. Ignored packages are left out, and so
     * are system apps and uninstalled ones when their settings say so.
     */
    public List<AppItem> getApps(Context context, int day) {
        Map<String, AppItem> apps = new HashMap<>();
        // Keyed by package, so the openings and closings of different apps can interleave; remove
        // both reads and clears the pending opening.
        Map<String, Long> openTimes = new HashMap<>();
        UsageEvents events = queryEvents(context, day);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            // A second opening before a pause overwrites the stored time, so only the later span
            // is counted, though both openings are.
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                AppItem item = apps.get(packageName);
                if (item == null) {
                    item = new AppItem();
                    item.mPackageName = packageName;
                    apps.put(packageName, item);
                }
                item.mCount++;
                openTimes.put(packageName, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED && openTimes.containsKey(packageName)) {
                // A pause with no pending opening adds nothing, and an app still open when the
                // period ends gets no time for that last span.
                apps.get(packageName).mUsageTime += event.getTimeStamp() - openTimes.remove(packageName);
            }
        }

        // Read once per call, outside the loop; the contains check on this list is linear for each
        // package.
        List<String> ignored = DbIgnoreExecutor.getInstance().getAllItems();
        boolean hideSystem = PreferenceManager.getInstance().getSystemSettings("hide_system_apps");
        boolean hideUninstall = PreferenceManager.getInstance().getUninstallSettings("hide_uninstall_apps");
        PackageManager packageManager = context.getPackageManager();
        List<AppItem> items = new ArrayList<>();
        for (AppItem item : apps.values()) {
            if (ignored.contains(item.mPackageName)) {
                continue;
            }
            try {
                // getApplicationInfo throws for packages no longer installed; those are kept
                // unless hideUninstall is set, while installed system apps are dropped only when
                // hideSystem is set.
                ApplicationInfo info = packageManager.getApplicationInfo(item.mPackageName, 0);
                if (hideSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (hideUninstall) {
                    continue;
                }
            }
            item.mName = AppUtil.parsePackageName(packageManager, item.mPackageName);
            items.add(item);
        }
        // Descending by foreground time; Long.compare avoids the overflow that subtracting longs
        // could cause, and ties keep the unspecified HashMap order.
        Collections.sort(items, (a, b) -> Long.compare(b.mUsageTime, a.mUsageTime));
        return items;
    }
}
