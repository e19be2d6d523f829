/*
 * Static helpers shared by the app monitor screens, none of which keep state. The PackageManager
 * lookups fall back to a default value instead of throwing when a package is missing. getTimeRange
 * turns a SortEnum period into start and end times. The formatters render byte counts and
 * durations as text.
 */
package com.syvivel.updater.appmonitor.App_Mo_util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Calendar;
import java.util.Locale;

public class AppUtil {

    /**
     * The package's icon, or the system's default app icon when the package is not installed.
     */
    public static Drawable getPackageIcon(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return manager.getDefaultActivityIcon();
        }
    }

    /**
     * -1, which no network bucket carries, when the package is not installed.
     */
    public static int getAppUid(PackageManager manager, String packageName) {
        try {
            return manager.getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * {start, end}: from midnight of the period's first day (today, the first day of this week,
     * of this month, of this year) up to now.
     */
    public static long[] getTimeRange(SortEnum sort) {
        // end is taken before the time fields are zeroed, so the range ends at the moment of the
        // call.
        Calendar calendar = Calendar.getInstance();
        long end = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // TODAY has no case and keeps today's midnight. THIS_WEEK moves to the locale's first day
        // of the week, so weeks can start on different days in different locales.
        switch (sort) {
            case THIS_WEEK:
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                break;
            case THIS_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case THIS_YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        return new long[]{calendar.getTimeInMillis(), end};
    }

    /**
     * Binary units: 1536 gives "1.5 KB".
     */
    public static String humanReadableByteCount(long bytes) {
        // Anything below 1024, negatives included, stays in plain bytes.
        if (bytes < 1024) {
            return bytes + " B";
        }
        // exp is the largest power of 1024 that fits, and charAt(exp - 1) picks its letter.
        // Example: 3145728 gives a log ratio of about 2.16, so exp is 2 and the text is "3.0 MB".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // The default locale sets the decimal mark, so 1536 can print as "1,5 KB" in some locales.
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Hours, minutes and seconds: 90000 gives "00:01:30".
     */
    public static String formatMilliSeconds(long milliSeconds) {
        // Milliseconds below a second are dropped and the hours do not wrap. Example: 90000000
        // gives "25:00:00".
        long seconds = milliSeconds / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The app's label, or the package name itself when the package is not installed.
     */
    public static String parsePackageName(PackageManager manager, String packageName) {
        try {
            return manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
