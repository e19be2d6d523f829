/*
 * Builds one Robolectric fixture for the monitor tests. Before each test, setUp shifts the default
 * zone so that local time is 12:xx, installs three packages, grants usage-stats access and records
 * open and close events on the shadow services. After each test, the zone is put back. The static
 * helpers run the main looper and read the activity's list as rows of texts joined by "|".
 */
package com.syvivel.updater.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivel.updater.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Packages and usage events of the tests. The local time zone is chosen so that it is about noon
 * now: the events of the last minutes are all of today.
 */
public abstract class MonitorTestBase {
    static final String ALPHA = "com.test.alpha", BETA = "com.test.beta", SYS = "com.test.sys", GONE = "com.test.gone";
    static final long MIN = 60_000;
    /**
     * This is read when JUnit builds the instance for a test, before setUp changes the default
     * zone, so restoreZone can put the zone back.
     */
    final TimeZone zone = TimeZone.getDefault();
    long now;

    @Before
    public void setUp() {
        now = System.currentTimeMillis();
        // This is the hour of the UTC day. For example, 15:40 UTC gives 15, so the zone becomes
        // GMT-3 and local time is 12:40. Hours 0 to 23 give zones GMT+12 to GMT-11, so local time
        // is always 12:xx.
        int utcHour = (int) (now / 3_600_000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        install(ALPHA, "Alpha", false);
        install(BETA, "Beta", false);
        install(SYS, "Sys", true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Alpha: 90 s and 30 s; Beta: 200 s; Sys: 150 s; Gone (uninstalled): 60 s.
        session(ALPHA, now - 20 * MIN, 90_000);
        session(ALPHA, now - 10 * MIN, 30_000);
        session(BETA, now - 15 * MIN, 200_000);
        session(SYS, now - 12 * MIN, 150_000);
        // GONE gets events, but install is never called for it.
        session(GONE, now - 8 * MIN, 60_000);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The label is set as nonLocalizedLabel, so no string resource is needed. Only SYS gets
     * FLAG_SYSTEM.
     */
    static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * The mode is keyed to this process's uid and the app's own package, so only a check made with
     * that pair sees it.
     */
    static void usageAccess(int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    static void event(String pkg, long time, int type) {
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(pkg, time, type);
    }

    /**
     * Records type 1 at open and type 2 at open + length. For example, session(ALPHA, now - 20 *
     * MIN, 90_000) puts them at now - 1,200,000 and now - 1,110,000 ms.
     */
    static void session(String pkg, long open, long length) {
        event(pkg, open, 1);
        event(pkg, open + length, 2);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish and its answer reach the UI thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 25 ms so background threads can progress, then idles the main looper
        // so their results land. After 200 rounds, about 5 s, it returns without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Throws NullPointerException if id is not found and ClassCastException if the view is no
     * TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of the list R.id.list, each as its texts joined by "|". */
    static List<View> rowViews(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.list);
        // Measures and lays out the list at exactly 1080 by 5000 px before reading it, so children
        // added or placed during layout are present.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(activity)) rows.add(texts(row));
        return rows;
    }

    /**
     * A TextView yields its text, and a Button also counts as a TextView. A ViewGroup joins its
     * children's non-empty texts, depth first, with "|". Any other view yields "". For example,
     * TextViews "Alpha", "" and "2 min" give "Alpha|2 min".
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = texts(((ViewGroup) view).getChildAt(i));
            if (!inner.isEmpty()) out.append(out.length() > 0 ? "|" : "").append(inner);
        }
        return out.toString();
    }

    static void awaitRows(Activity activity, String... expected) throws InterruptedException {
        await(() -> rows(activity).equals(Arrays.asList(expected)));
        // Asserting after the wait makes a timeout fail with both lists shown.
        assertEquals(Arrays.asList(expected), rows(activity));
    }

    static View row(Activity activity, String start) {
        // Returns the first row whose text starts with start, so a short prefix can match an
        // earlier row.
        for (View row : rowViews(activity)) if (texts(row).startsWith(start)) return row;
        throw new AssertionError("no row " + start);
    }
}
