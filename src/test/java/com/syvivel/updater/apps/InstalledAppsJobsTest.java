/*
 * Robolectric tests of the installed-apps features, run against the store server that AppsTestBase
 * starts. They cover the user and system tabs, the app detail actions, permissions, the update
 * checker, the phone information screens, SoftwareUpdateSqlite and the ordering of AppInfo. Each
 * test starts with four user apps and one system app installed. Screens are built with
 * Robolectric, and each intent a screen starts is followed by building the next screen from it.
 * Background store reads are waited for with await, and confirm dialogs are answered with confirm.
 */
package com.syvivel.updater.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.updater.R;
import com.syvivel.updater.activity.App_ApkInfo_Activity;
import com.syvivel.updater.activity.App_Pemission_Detail_Activity;
import com.syvivel.updater.activity.App_Update_Checker_New_Activity;
import com.syvivel.updater.activity.InstalledSystemApps_Activity;
import com.syvivel.updater.activity.InstalledSystemApps_ApkInfo_Activity;
import com.syvivel.updater.activity.MyApp_Backup_Activity;
import com.syvivel.updater.activity.Phone_Software_Detail_Activity;
import com.syvivel.updater.activity.Phone_Software_Information_Activity;
import com.syvivel.updater.adapter.InstalledAppsUpdateAdapter;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.AppInfo;
import com.syvivel.updater.classes.UpdateAppsClass;
import com.syvivel.updater.classes.sqlite.SoftwareUpdateSqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsJobsTest extends AppsTestBase {

    /**
     * Versions the store answers with: Alpha's 2.0 differs from its installed 1.0, Beta's 3.1
     * matches, Gamma and Unnamed get "Varies with device", and Delta and Sys have no line.
     */
    @Override
    String storeVersions() {
        return "com.test.alpha 2.0\ncom.test.beta 3.1\ncom.test.gamma Varies with device\n"
                + "com.syvivel.updater 1.0\ncom.test.unnamed Varies with device\n";
    }

    @Before
    public void installApps() {
        install("com.test.alpha", "Alpha", "1.0", false, "android.permission.INTERNET", "android.permission.CAMERA");
        install("com.test.beta", "Beta", "3.1", false);
        install("com.test.gamma", "Gamma", "1.0", false);
        install("com.test.delta", "Delta", "1.0", false);
        install("com.test.sys", "Sys", "9", true);
        // A launcher entry for Alpha gives the Open action an activity to start; the test checks
        // that activity's package.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.test.alpha";
        launcher.activityInfo.name = "com.test.alpha.Main";
        shadowOf(pm()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.test.alpha"), launcher);
    }

    static List<String> rows(RecyclerView list) {
        // Measures and lays out at a height of 5000 so that every row of these short lists becomes
        // a child view; only laid-out children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.appname)).getText().toString());
        }
        return names;
    }

    static View row(RecyclerView list, String name) {
        // Returns the layout whose click opens the app's screen, found under the row that shows
        // the given name.
        return list.getChildAt(rows(list).indexOf(name)).findViewById(R.id.app_row_main_layout);
    }

    static Activity installedAppsScreen() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(InstalledSystemApps_Activity.class).setup().get();
        // The screen counts as ready once the list has an adapter and the scan animation is GONE.
        await(() -> ((RecyclerView) screen.findViewById(R.id.apps_recyclerview_ins)).getAdapter() != null
                && screen.findViewById(R.id.rel_scan_anim).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void installedAppsShowUserAndSystemTabsAndOpenTheirScreens() throws Exception {
        Activity screen = installedAppsScreen();
        RecyclerView list = screen.findViewById(R.id.apps_recyclerview_ins);
        List<String> user = rows(list);
        // The user tab holds every non-system app and leaves out Sys.
        assertTrue(user.containsAll(Arrays.asList("Alpha", "Beta", "Gamma", "Delta")));
        assertFalse(user.contains("Sys"));

        ((ViewGroup) screen.findViewById(R.id.flip_tab)).getChildAt(1).performClick();
        List<String> system = rows(list);
        assertTrue(system.contains("Sys"));
        assertFalse(system.contains("Alpha"));

        // click returns the started intent; only the target class is checked for each button.
        assertEquals(App_Update_Checker_New_Activity.class.getName(), click(screen, R.id.rel_update_check).getComponent().getClassName());
        assertEquals(MyApp_Backup_Activity.class.getName(), click(screen, R.id.rel_app_back_up).getComponent().getClassName());
        assertEquals(Phone_Software_Detail_Activity.class.getName(), click(screen, R.id.rel_phone_info).getComponent().getClassName());
    }

    @Test
    public void appDetailsShowTheAppAndConfirmEachAction() throws Exception {
        Activity screen = installedAppsScreen();
        row(screen.findViewById(R.id.apps_recyclerview_ins), "Alpha").performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(InstalledSystemApps_ApkInfo_Activity.class.getName(), opened.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(InstalledSystemApps_ApkInfo_Activity.class, opened).setup().get();

        // These texts come from the installed PackageInfo: versionName, targetSdkVersion 30 and
        // the two timestamps.
        assertEquals("Alpha", text(info, R.id.appname_tv));
        assertEquals("Version : 1.0", text(info, R.id.version_tv));
        assertEquals("Target Sdk Version: 30", text(info, R.id.targetsdk_tv));
        assertEquals("First Installed Date..: " + AppHelp.setDateFormat(INSTALLED), text(info, R.id.inst_date_tv));
        assertEquals("Last Updated Date..: " + AppHelp.setDateFormat(UPDATED), text(info, R.id.update_date_tv));
        // The store read runs in the background, so the text is awaited before it is compared. The
        // 2.0 comes from storeVersions.
        await(() -> text(info, R.id.update_tv).startsWith("Update Available"));
        assertEquals("Update Available : 2.0", text(info, R.id.update_tv));

        info.findViewById(R.id.open_rel).performClick();
        // Each action asks first; confirm answers yes and returns the dialog header.
        assertEquals("Open", confirm());
        assertEquals("com.test.alpha", shadowOf(info).getNextStartedActivity().getComponent().getPackageName());

        info.findViewById(R.id.update_rel).performClick();
        assertEquals("Update", confirm());
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is expected on the fixed store address, not on STORE_URL.
        assertEquals("http://play.google.com/store/apps/details?id=com.test.alpha", store.getDataString());

        info.findViewById(R.id.uninstall_rel).performClick();
        assertEquals("Uninstall", confirm());
        // Uninstall is started for a result. Feeding RESULT_OK back must reopen the installed apps
        // list and finish this screen.
        ShadowActivity.IntentForResult uninstall = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.test.alpha", uninstall.intent.getDataString());
        shadowOf(info).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(InstalledSystemApps_Activity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void permissionsListEveryRequestedPermissionOrToastNone() throws Exception {
        // This screen reads its package from the static AppHelp.selected_package_info, so it is
        // built without an intent after that field is set.
        AppHelp.selected_package_info = pm().getPackageInfo("com.test.alpha", PackageManager.GET_PERMISSIONS);
        Activity info = Robolectric.buildActivity(InstalledSystemApps_ApkInfo_Activity.class).setup().get();
        Intent opened = click(info, R.id.permission_rel);
        Activity permissions = Robolectric.buildActivity(App_Pemission_Detail_Activity.class, opened).setup().get();
        assertEquals("Alpha", text(permissions, R.id.appname_tv));
        // Each permission is followed by a comma and a blank line, in the order the permissions
        // were requested.
        assertEquals("android.permission.INTERNET,\n\nandroid.permission.CAMERA,\n\n", text(permissions, R.id.permission_detail_tv));

        AppHelp.selected_package_info = pm().getPackageInfo("com.test.beta", PackageManager.GET_PERMISSIONS);
        Activity bare = Robolectric.buildActivity(InstalledSystemApps_ApkInfo_Activity.class).setup().get();
        // Beta was installed without permissions, so no screen starts and a toast says so instead.
        assertNull(click(bare, R.id.permission_rel));
        assertEquals("No Permission Available!", ShadowToast.getTextOfLatestToast());
        // Waits for both screens' background update checks so they finish while this test's store
        // server is still running.
        await(() -> text(info, R.id.update_tv).startsWith("Update Available") && text(bare, R.id.update_tv).startsWith("App"));
    }

    @Test
    public void updateCheckerListsAppsWhoseStoreVersionDiffers() throws Exception {
        // An app without a version name is scanned like the others.
        install("com.test.unnamed", "Unnamed", null, false);
        Activity checker = Robolectric.buildActivity(App_Update_Checker_New_Activity.class).setup().get();
        // The status starts with "Scanning" while the check runs.
        assertTrue(text(checker, R.id.txt_scanval).startsWith("Scanning "));
        await(() -> text(checker, R.id.txt_scanval).equals("Scanning Completed"));
        // Alpha and Delta count as updates; Beta, Gamma, Unnamed and Sys do not.
        assertEquals("2 New Updates Available", text(checker, R.id.txt_new_scanval));
        assertEquals(View.VISIBLE, checker.findViewById(R.id.rel_restart_anim).getVisibility());
        RecyclerView list = checker.findViewById(R.id.apps_recyclerview_ins_update);
        List<String> names = rows(list);
        // Sorted because the order in which the rows appear is not what is asserted.
        names.sort(null);
        assertEquals(Arrays.asList("Alpha", "Delta"), names);
        // A row added later shows at the end of the list.
        List<String> shown = rows(list);
        UpdateAppsClass beta = new UpdateAppsClass();
        beta.app_name = "Beta";
        beta.app_package = "com.test.beta";
        ((InstalledAppsUpdateAdapter) list.getAdapter()).updateData(beta, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shown.add("Beta");
        assertEquals(shown, rows(list));

        row(list, "Alpha").performClick();
        Intent opened = shadowOf(checker).getNextStartedActivity();
        assertEquals(App_ApkInfo_Activity.class.getName(), opened.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(App_ApkInfo_Activity.class, opened).setup().get();
        assertEquals("Alpha", text(info, R.id.appname_tv));
        // This screen writes "Version:" without the space that the installed-apps detail screen
        // uses.
        assertEquals("Version: 1.0", text(info, R.id.version_tv));
        await(() -> text(info, R.id.update_tv).startsWith("Update Available"));
        assertEquals("Update Available : 2.0", text(info, R.id.update_tv));
        info.findViewById(R.id.uninstall_rel).performClick();
        assertEquals("Uninstall", confirm());
        assertEquals("package:com.test.alpha", shadowOf(info).getNextStartedActivityForResult().intent.getDataString());
        // The permission row of this screen opens App_Pemission_Detail_Activity.
        assertEquals(App_Pemission_Detail_Activity.class.getName(), click(info, R.id.permission_rel).getComponent().getClassName());
    }

    @Test
    public void phoneInformationShowsStorageRamNetworkAndBuild() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // StatFs for the data directory reports 2560 blocks, 640 free and 640 available. At
        // Robolectric's 4096-byte block size that is 10 MB in total and 2.5 MB available, so 75%
        // is used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2560, 640, 640);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, which gives 3 GB used and 75%.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The network label starts with getTypeName(), so the field behind it is set directly to
        // MOBILE. The operator name set next supplies the part after " : ".
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");

        ActivityController<Phone_Software_Detail_Activity> controller =
                Robolectric.buildActivity(Phone_Software_Detail_Activity.class).setup();
        Phone_Software_Detail_Activity phone = controller.get();
        // The progress bar shows the used share, while the text shows available over total.
        assertEquals(75, ((ProgressBar) phone.findViewById(R.id.pr)).getProgress());
        assertEquals("2.5 MB/10 MB", text(phone, R.id.txtStrogeSpace));
        assertEquals(75, ((ProgressBar) phone.findViewById(R.id.arc_ram)).getProgress());
        assertEquals("75%", text(phone, R.id.txt_ram));
        assertEquals("3 GB", text(phone, R.id.tv_system_apps_memory));
        assertEquals("1 GB", text(phone, R.id.tv_available_ram));
        assertEquals("4 GB", text(phone, R.id.tv_total_ram_space));
        assertEquals("MOBILE : Carrier", text(phone, R.id.txt_network_name));

        phone.findViewById(R.id.rel_phone_more_info).performClick();
        // "More info" asks first, then opens the device info settings.
        assertEquals("Phone Detail", confirm());
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(phone).getNextStartedActivity().getAction());

        Intent opened = click(phone, R.id.phone_info);
        Activity build = Robolectric.buildActivity(Phone_Software_Information_Activity.class, opened).setup().get();
        String values = text(build, R.id.textViewSetInformation);
        // The build values are listed as NAME : value, with a blank line between entries.
        assertTrue(values.startsWith("VERSION.RELEASE : " + Build.VERSION.RELEASE));
        assertTrue(values.contains("\n\nMODEL : " + Build.MODEL + "\n\n"));

        // Leaving the screen stops the RAM refresh; offline, the network label says so.
        controller.pause().stop().destroy();
        assertFalse(phone.mHandler.hasCallbacks(phone.ramRefreshRunnable));
        // The active network is cleared before a new screen is built, because the label is read
        // during setup.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(Phone_Software_Detail_Activity.class).setup().get();
        assertEquals("No Internet Connectivity", text(offline, R.id.txt_network_name));
    }

    @Test
    public void softwareUpdateSqliteStoresReadsAndDeletesApps() {
        // A small PNG is encoded so the icon column receives real image bytes.
        Bitmap icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        SoftwareUpdateSqlite db = new SoftwareUpdateSqlite(RuntimeEnvironment.getApplication()).open();

        // InsertAppsData returns the new row id, which getAppsList gives back as row_id.
        long id = db.InsertAppsData("Alpha", "com.test.alpha", "1.0", "01-01-2020 10:00", "02-01-2020 10:00",
                "Check Update", "30", "/data/app/alpha.apk", new String[]{"a.P1", "a.P2"}, png.toByteArray());
        List<?> apps = db.getAppsList();
        assertEquals(1, apps.size());
        UpdateAppsClass app = (UpdateAppsClass) apps.get(0);
        assertEquals(id, app.row_id);
        assertEquals(Arrays.asList("Alpha", "com.test.alpha", "1.0", "01-01-2020 10:00", "02-01-2020 10:00", "Check Update", "30", "/data/app/alpha.apk"),
                Arrays.asList(app.app_name, app.app_package, app.app_version, app.install_time, app.last_update_time, app.check_update, app.target_sdk_version, app.app_path));
        // Permissions stored as an array come back in the same order.
        assertEquals(Arrays.asList("a.P1", "a.P2"), Arrays.asList(app.require_permissions));
        // The icon is read back both as bytes and decoded into a Bitmap.
        assertTrue(app.icon_bitmap != null && app.icon_byte.length > 0);

        db.deleteAppsData_byID((int) id);
        assertTrue(db.getAppsList().isEmpty());
        db.open();
        // InsertAppsData accepts null permissions and a null check_update.
        db.InsertAppsData("A", "a", "1", "-", "-", "-", "-", "-", null, png.toByteArray());
        db.InsertAppsData("B", "b", "1", "-", "-", null, "-", "-", null, png.toByteArray());
        List<?> two = db.getAppsList();
        assertEquals(2, two.size());
        // The second row read back reports check_update as "-".
        assertEquals("-", ((UpdateAppsClass) two.get(1)).check_update);
        // deleteAllAppsData empties the table, and close leaves the database closed at the end of
        // the test.
        db.deleteAllAppsData();
        assertTrue(db.getAppsList().isEmpty());
        db.close();
    }

    @Test
    public void drainEntriesSortHighestValueFirst() {
        Context context = RuntimeEnvironment.getApplication();
        List<AppInfo> drain = new ArrayList<>(Arrays.asList(new AppInfo(context, "com.test.beta", 4.6),
                new AppInfo(context, "com.test.alpha", 5.0)));
        // AppInfo orders by its value, highest first, so 5.0 comes before 4.6.
        Collections.sort(drain);
        assertEquals("com.test.alpha", drain.get(0).getPackageName());
    }
}
