/*
 * Checks the monitor's data rules directly, with no screens involved. It covers the time range of
 * each SortEnum period, two formatting helpers, and how one package's usage events become a
 * timeline. It also checks which apps getApps lists under the hide settings and the ignore table.
 * Events, installed apps and the now timestamp come from MonitorTestBase.
 */
package com.syvivel.updater.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvivel.updater.appmonitor.App_Mo_Data.AppItem;
import com.syvivel.updater.appmonitor.App_Mo_Data.DataManager;
import com.syvivel.updater.appmonitor.App_Mo_db.DbIgnoreExecutor;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.appmonitor.App_Mo_util.PreferenceManager;
import com.syvivel.updater.appmonitor.App_Mo_util.SortEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest extends MonitorTestBase {

    /**
     * Uses the default time zone and locale, so midnight and the first day of the week are local.
     */
    static Calendar at(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    // Each period runs from local midnight of its first day up to now; unknown positions are today.
    @Test
    public void timeRanges() {
        Calendar today = at(System.currentTimeMillis());
        for (SortEnum sort : SortEnum.values()) {
            long[] range = AppUtil.getTimeRange(sort);
            Calendar start = at(range[0]);
            // Each range ends no earlier than the base's now and no later than the current clock.
            assertTrue(range[1] >= now && range[1] <= System.currentTimeMillis());
            // None of the four fields is ever negative, so a zero sum means each one is zero and
            // the start is exactly midnight.
            assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND) + start.get(Calendar.MILLISECOND));
            assertTrue(range[0] <= range[1]);
            switch (sort) {
                case TODAY:
                    assertEquals(today.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
                    break;
                case THIS_WEEK:
                    assertEquals(start.getFirstDayOfWeek(), start.get(Calendar.DAY_OF_WEEK));
                    // Starting on the locale's first day of the week keeps the span under seven
                    // days.
                    assertTrue(range[1] - range[0] < 7 * 24 * 60 * MIN);
                    break;
                case THIS_MONTH:
                    assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
                    assertEquals(today.get(Calendar.MONTH), start.get(Calendar.MONTH));
                    break;
                case THIS_YEAR:
                    assertEquals(1, start.get(Calendar.DAY_OF_YEAR));
                    assertEquals(today.get(Calendar.YEAR), start.get(Calendar.YEAR));
                    break;
            }
        }
        // The unknown position -1 falls back to TODAY, and position 2 is THIS_MONTH.
        assertEquals(SortEnum.TODAY, SortEnum.getSortEnum(-1));
        assertEquals(SortEnum.THIS_MONTH, SortEnum.getSortEnum(2));
        // 1536 bytes is 1536 / 1024 = 1.5 KB.
        assertEquals("1.5 KB", AppUtil.humanReadableByteCount(1536));
        // 93,605,000 ms is 26 h, 0 min and 5 s; hours are not wrapped at 24.
        assertEquals("26:00:05", AppUtil.formatMilliSeconds(93_605_000));
    }

    // The timeline keeps the package's opens, closes and interactions in order; a close carries the
    // time since the open before it (0 without one); the last item carries the number of opens.
    @Test
    public void timeline() {
        String pkg = "com.test.timeline";
        long t = now - 60 * MIN;
        event(pkg, t, 2);
        event(pkg, t + MIN, 1);
        event(pkg, t + MIN + 5_000, 7);
        event(pkg, t + MIN + 6_000, 23);
        event(BETA, t + 2 * MIN, 1);
        event(pkg, t + 3 * MIN, 2);
        event(pkg, t + 4 * MIN, 1);
        // The trace: the type 2 event at t has no type 1 before it and carries 0. The type 7 event
        // at +65 s is kept, while type 23 and BETA's event are left out. The type 2 event at t+3
        // min carries 180000 − 60000 = 120000. The final type 1 event carries 2, the number of
        // type 1 events.
        List<AppItem> items = DataManager.getInstance().getTargetAppTimeline(app(), pkg, 0);
        List<String> got = new ArrayList<>();
        // Each item is flattened to type, offset from t, usage time and count, so that one list
        // comparison checks all four.
        for (AppItem item : items) got.add(item.mEventType + ":" + (item.mEventTime - t) + ":" + item.mUsageTime + ":" + item.mCount);
        assertEquals(Arrays.asList("2:0:0:0", "1:60000:0:0", "7:65000:0:0", "2:180000:120000:0", "1:240000:0:2"), got);
    }

    /**
     * Order and counts are as getApps returns them for day 0.
     */
    static List<String> listed() {
        List<String> names = new ArrayList<>();
        for (AppItem item : DataManager.getInstance().getApps(app(), 0)) names.add(item.mName + ":" + item.mCount);
        return names;
    }

    // System apps are hidden unless turned off, uninstalled ones shown unless turned on; ignored
    // packages never show.
    @Test
    public void hidingRules() {
        PreferenceManager preferences = PreferenceManager.getInstance();
        // By default Sys is hidden and the uninstalled GONE is still listed.
        assertEquals(Arrays.asList("Beta:1", "Alpha:2", GONE + ":1"), listed());
        preferences.putBoolean("hide_system_apps", false);
        assertEquals(Arrays.asList("Beta:1", "Sys:1", "Alpha:2", GONE + ":1"), listed());
        preferences.putBoolean("hide_uninstall_apps", true);
        // Inserting SYS twice still stores it once, as the last assertion shows; with GONE hidden
        // as uninstalled and Sys ignored, only Beta and Alpha remain.
        DbIgnoreExecutor.getInstance().insertItem(SYS);
        DbIgnoreExecutor.getInstance().insertItem(SYS);
        assertEquals(Arrays.asList("Beta:1", "Alpha:2"), listed());
        assertEquals(Arrays.asList(SYS), DbIgnoreExecutor.getInstance().getAllItems());
    }
}
