/*
 * Drives the app-monitor screens the way a user reaches them: from the home screen's button to the
 * usage list, then into an app's detail, its settings and the ignore list. Usage data, installed
 * apps and the waiting helpers come from MonitorTestBase. A screen started for result reports code
 * 1 when something changed. The tests hand that code to the calling screen's shadow with
 * receiveResult and check that its list reloads. Confirmation dialogs are accepted through
 * confirm(), and the last test checks what opening the monitor schedules.
 */
package com.syvivel.updater.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.syvivel.updater.R;
import com.syvivel.updater.activity.StartUpActivity;
import com.syvivel.updater.appmonitor.App_Mo_db.DbIgnoreExecutor;
import com.syvivel.updater.appmonitor.App_Mo_ui.AppMonitor_Activity;
import com.syvivel.updater.appmonitor.App_Mo_ui.IgnoreActivity;
import com.syvivel.updater.appmonitor.App_Mo_ui.Mo_App_Detail_Activity;
import com.syvivel.updater.appmonitor.App_Mo_ui.SettingsActivity;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.appmonitor.App_Mo_util.PreferenceManager;
import com.syvivel.updater.appmonitor.App_Mo_util.SortEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest extends MonitorTestBase {

    /**
     * Unlike HomeJobsTest.start, this leaves the started-activity queue as it is, because callers
     * go on to read what the new screen starts.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the usage list as the home screen does. */
    static AppMonitor_Activity monitor() {
        StartUpActivity home = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        home.findViewById(R.id.rel_app_monitor).performClick();
        return start(AppMonitor_Activity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Gives the activity started for result by the click or menu item. */
    static ShadowActivity.IntentForResult next(Activity activity) {
        idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        return next;
    }

    /**
     * Accepts the latest dialog through its yes button and checks that it closed; the caller then
     * reads whatever the yes action started.
     */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    // Job 1: the apps of the period, most used first (system apps hidden by default); another
    // period reloads; without usage access, the offer of the usage-access settings.
    @Test
    public void usageList() throws Exception {
        long yearStart = AppUtil.getTimeRange(SortEnum.THIS_YEAR)[0];
        // A five-minute session one minute after the year's start always falls in THIS_YEAR, but
        // falls in TODAY only when today is the first day of the year, hence the two expected
        // lists.
        session("com.test.old", yearStart + MIN, 5 * MIN);
        AppMonitor_Activity monitor = monitor();
        boolean firstDay = AppUtil.getTimeRange(SortEnum.TODAY)[0] == yearStart;
        // Rows read name and time, with the largest time first; com.test.gone shows its package in
        // place of a name.
        if (firstDay) awaitRows(monitor, "com.test.old|00:05:00", "Beta|00:03:20", "Alpha|00:02:00", "com.test.gone|00:01:00");
        else awaitRows(monitor, "Beta|00:03:20", "Alpha|00:02:00", "com.test.gone|00:01:00");
        assertEquals(View.GONE, monitor.findViewById(R.id.empty).getVisibility());

        ((Spinner) monitor.findViewById(R.id.sort)).setSelection(SortEnum.THIS_YEAR.ordinal());
        awaitRows(monitor, "com.test.old|00:05:00", "Beta|00:03:20", "Alpha|00:02:00", "com.test.gone|00:01:00");

        // With usage access refused, a fresh monitor asks first; accepting opens the usage-access
        // settings for result, and the list stays empty.
        usageAccess(AppOpsManager.MODE_IGNORED);
        AppMonitor_Activity denied = monitor();
        confirm();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next(denied).intent.getAction());
        assertTrue(rows(denied).isEmpty());
    }

    // Job 2: the detail of one app, its actions, and "ignore" taking it off the list.
    @Test
    public void usageDetail() throws Exception {
        // Registering a launcher activity for ALPHA gives the detail screen something to open.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ALPHA);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = ALPHA;
        main.activityInfo.name = ALPHA + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launch, main);
        AppMonitor_Activity monitor = monitor();
        awaitRows(monitor, "Beta|00:03:20", "Alpha|00:02:00", "com.test.gone|00:01:00");

        row(monitor, "Alpha").performClick();
        ShadowActivity.IntentForResult opened = next(monitor);
        assertEquals(ALPHA, opened.intent.getStringExtra(Mo_App_Detail_Activity.EXTRA_PACKAGE_NAME));
        // Day 0 matches the list's default period.
        assertEquals(0, opened.intent.getIntExtra(Mo_App_Detail_Activity.EXTRA_DAY, -1));
        Mo_App_Detail_Activity detail = start(Mo_App_Detail_Activity.class, opened.intent);
        // The detail texts fill in after loading, so the test waits until both are non-empty
        // before reading them.
        await(() -> text(detail, R.id.time).length() > 0 && text(detail, R.id.data).length() > 0);
        assertEquals("Alpha", text(detail, R.id.name));
        assertEquals(ALPHA, text(detail, R.id.pkg_name));
        assertNotNull(((ImageView) detail.findViewById(R.id.icon)).getDrawable());
        assertEquals("Total time: 00:02:00, opened 2 times", text(detail, R.id.time));
        assertEquals("Wi-Fi: 0 B, mobile data: 0 B", text(detail, R.id.data));
        List<String> timeline = rows(detail);
        // Six timeline rows; the first three start with different markers, and rows 1 and 4 hold
        // 00:01:30 and 00:00:30, which add up to the 00:02:00 total above.
        assertEquals(6, timeline.size());
        assertTrue(timeline.get(0).startsWith("┏"));
        assertTrue(timeline.get(1).startsWith("┣") && timeline.get(1).endsWith("00:01:30"));
        assertTrue(timeline.get(2).startsWith("┗"));
        assertTrue(timeline.get(4).endsWith("00:00:30"));

        // The open and system-details buttons both ask first, and their intents start only after
        // confirm(); the more menu item opens the same package: details URI with no dialog.
        detail.findViewById(R.id.open_rel).performClick();
        confirm();
        assertEquals(ALPHA, shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
        detail.findViewById(R.id.detail_rel).performClick();
        confirm();
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + ALPHA, settings.getDataString());
        shadowOf(detail).clickMenuItem(R.id.more);
        assertEquals(settings.getDataString(), shadowOf(detail).getNextStartedActivity().getDataString());

        // Ignoring reports success by toast and sets result 1; passing that result to the monitor
        // makes it reload without Alpha.
        shadowOf(detail).clickMenuItem(R.id.ignore);
        assertEquals(app().getString(R.string.ignore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(detail).getResultCode());
        shadowOf(monitor).receiveResult(opened.intent, 1, null);
        awaitRows(monitor, "Beta|00:03:20", "com.test.gone|00:01:00");

        // An app with no usage in the period and nothing to launch.
        install("com.test.quiet", "Quiet", false);
        // An installed app with no usage in the period and no launcher entry shows zero time and
        // zero opens, has an empty timeline, and gives a toast when opening is confirmed.
        Mo_App_Detail_Activity quiet = start(Mo_App_Detail_Activity.class,
                new Intent(app(), Mo_App_Detail_Activity.class).putExtra(Mo_App_Detail_Activity.EXTRA_PACKAGE_NAME, "com.test.quiet"));
        await(() -> text(quiet, R.id.time).length() > 0);
        assertEquals("Total time: 00:00:00, opened 0 times", text(quiet, R.id.time));
        assertTrue(rows(quiet).isEmpty());
        quiet.findViewById(R.id.open_rel).performClick();
        confirm();
        assertEquals("Unable to open this app!", ShadowToast.getTextOfLatestToast());
    }

    // Job 3: the switches show and store their settings; the list reloads accordingly.
    @Test
    public void settings() throws Exception {
        AppMonitor_Activity monitor = monitor();
        awaitRows(monitor, "Beta|00:03:20", "Alpha|00:02:00", "com.test.gone|00:01:00");
        shadowOf(monitor).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult opened = next(monitor);
        SettingsActivity settings = start(SettingsActivity.class, opened.intent);
        Switch system = settings.findViewById(R.id.switch_system_apps);
        Switch uninstall = settings.findViewById(R.id.switch_uninstall_appps);
        // The system switch starts checked because system apps are hidden by default; the
        // uninstalled switch starts unchecked.
        assertTrue(system.isChecked());
        assertFalse(uninstall.isChecked());

        // Clicking the groups, not the switches, toggles them, and the new values must be stored
        // at once.
        settings.findViewById(R.id.group_system).performClick();
        settings.findViewById(R.id.group_uninstall).performClick();
        assertFalse(system.isChecked());
        assertFalse(PreferenceManager.getInstance().getSystemSettings("hide_system_apps"));
        assertTrue(PreferenceManager.getInstance().getUninstallSettings("hide_uninstall_apps"));
        assertEquals(1, shadowOf(settings).getResultCode());
        shadowOf(monitor).receiveResult(opened.intent, 1, null);
        // After the reload Sys, at 00:02:30, appears between Beta and Alpha, and com.test.gone
        // drops out as uninstalled.
        awaitRows(monitor, "Beta|00:03:20", "Sys|00:02:30", "Alpha|00:02:00");

        // A fresh settings screen must read the stored values back rather than the defaults.
        SettingsActivity again = start(SettingsActivity.class, opened.intent);
        assertFalse(((Switch) again.findViewById(R.id.switch_system_apps)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_uninstall_appps)).isChecked());
        again.findViewById(R.id.group_ignore).performClick();
        assertEquals(IgnoreActivity.class.getName(), next(again).intent.getComponent().getClassName());
        // Up navigation from settings leads back to the usage list.
        assertEquals(AppMonitor_Activity.class.getName(), again.getSupportParentActivityIntent().getComponent().getClassName());
    }

    // Job 4: the ignore list; removing brings the app back to the usage list; empty view.
    @Test
    public void ignoreList() throws Exception {
        // Ignoring Beta and the uninstalled package before opening the monitor leaves only Alpha.
        DbIgnoreExecutor.getInstance().insertItem(BETA);
        DbIgnoreExecutor.getInstance().insertItem(GONE);
        AppMonitor_Activity monitor = monitor();
        awaitRows(monitor, "Alpha|00:02:00");
        shadowOf(monitor).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult toSettings = next(monitor);
        SettingsActivity settings = start(SettingsActivity.class, toSettings.intent);
        settings.findViewById(R.id.group_ignore).performClick();
        ShadowActivity.IntentForResult toIgnore = next(settings);
        IgnoreActivity ignore = start(IgnoreActivity.class, toIgnore.intent);
        // Ignore rows read name, package and the button text; the uninstalled package has no name,
        // so its package shows twice.
        awaitRows(ignore, "Beta|" + BETA + "|Remove", GONE + "|" + GONE + "|Remove");
        assertEquals(View.GONE, ignore.findViewById(R.id.empty).getVisibility());

        row(ignore, "Beta").findViewById(R.id.remove).performClick();
        awaitRows(ignore, GONE + "|" + GONE + "|Remove");
        // Result 1 travels up two levels: from the ignore list to settings, which then reports 1
        // itself, and from settings to the monitor, which reloads with Beta back while GONE is
        // still ignored.
        assertEquals(1, shadowOf(ignore).getResultCode());
        shadowOf(settings).receiveResult(toIgnore.intent, 1, null);
        assertEquals(1, shadowOf(settings).getResultCode());
        shadowOf(monitor).receiveResult(toSettings.intent, 1, null);
        awaitRows(monitor, "Beta|00:03:20", "Alpha|00:02:00");

        // Removing the last entry empties the list, shows the empty view and leaves the ignore
        // table empty.
        row(ignore, GONE).findViewById(R.id.remove).performClick();
        awaitRows(ignore);
        assertEquals(View.VISIBLE, ignore.findViewById(R.id.empty).getVisibility());
        assertTrue(DbIgnoreExecutor.getInstance().getAllItems().isEmpty());
    }

    // Job 5: opening the app monitor schedules AlarmUtil's one alarm, a day on.
    @Test
    public void dailyAlarm() {
        // The clock is read before and after monitor() so the trigger can be bounded however long
        // the call took.
        long before = System.currentTimeMillis();
        monitor();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long day = 24 * 60 * MIN;
        // The trigger must lie one day after some moment between the two clock reads.
        assertTrue(alarm.getTriggerAtMs() >= before + day && alarm.getTriggerAtMs() <= System.currentTimeMillis() + day);
    }
}
