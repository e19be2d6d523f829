/*
 * Maps a chooser position to a period; AppUtil.getTimeRange turns each constant into a start and
 * end time.
 */
package com.syvivel.updater.appmonitor.App_Mo_util;

/**
 * The periods the usage list can show, in the order of the period chooser (R.array.monitor_periods).
 * The position is the EXTRA_DAY passed to the detail screen.
 */
public enum SortEnum {
    TODAY, THIS_WEEK, THIS_MONTH, THIS_YEAR;

    /**
     * Unknown positions fall back to TODAY.
     */
    public static SortEnum getSortEnum(int position) {
        return position >= 0 && position < values().length ? values()[position] : TODAY;
    }
}
