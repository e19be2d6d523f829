/*
 * Exercises the backup and restore screens under Robolectric. Fake packages are installed with
 * small text files as their APKs, and the tests check which rows are listed and marked, which
 * files land in or leave the backup folder, and which intents are started. Each test begins with
 * an empty backup folder and a local StoreServer that answers com.test.alpha with 1.5; it is
 * reached by swapping the static CheckUpdate_App.STORE_URL, which tearDown puts back. The static
 * helpers drive the UI like a user: a long press opens the action mode, menuAction fires its
 * items, and confirm and option answer dialogs.
 */
package com.syvivel.updater.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import org.robolectric.RuntimeEnvironment;

import com.syvivel.updater.R;
import com.syvivel.updater.activity.App_ApkInfo_Backup_Activity;
import com.syvivel.updater.activity.App_Pemission_Detail_Activity;
import com.syvivel.updater.activity.MyApp_Backup_Activity;
import com.syvivel.updater.adapter.BackupListAdapter;
import com.syvivel.updater.appbackuprestore.model.B_Data_File;
import com.syvivel.updater.appbackuprestore.model.B_Folder_Detail;
import com.syvivel.updater.appbackuprestore.model.Utils;
import com.syvivel.updater.classes.CheckUpdate_App;
import com.syvivel.updater.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    static final File FOLDER = new File(B_Folder_Detail.BACKUP_FOLDER);
    StoreServer store;
    Path versions;
    /**
     * Read when the test instance is built, before setUp overwrites the static field, so tearDown
     * can put back the real address for later tests.
     */
    String defaultStore = CheckUpdate_App.STORE_URL;

    @Before
    public void setUp() throws Exception {
        // BACKUP_FOLDER is fixed at class load; each test's external storage is pointed at its parent.
        ShadowEnvironment.setExternalStorageDirectory(FOLDER.getParentFile().toPath());
        // listFiles returns only top-level entries, and delete removes files and empty folders, so
        // each test starts from an empty folder for its exact name checks.
        FOLDER.mkdirs();
        for (File f : FOLDER.listFiles()) {
            f.delete();
        }
        versions = Files.createTempFile("versions", ".txt");
        // The installed alpha is 1.0, so this line makes the detail screen report an update to
        // 1.5.
        Files.write(versions, "com.test.alpha 1.5\n".getBytes(StandardCharsets.UTF_8));
        store = StoreServer.start(versions);
        CheckUpdate_App.STORE_URL = store.url();
    }

    @After
    public void tearDown() throws Exception {
        store.stop();
        CheckUpdate_App.STORE_URL = defaultStore;
        Files.deleteIfExists(versions);
    }

    /** Installs a package whose APK is a small file the test writes. */
    static File install(String pkg, String label, String version, int flags) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        // The content only has to differ per package, because saved backups are compared byte for
        // byte against it.
        Files.write(apk.toPath(), ("APK of " + pkg).getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM keeps a package out of the user-app backup list, as the expected names show.
        info.applicationInfo.flags = flags;
        // Both paths point at the temp file, so deleting that file makes a later backup of the
        // package fail.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Three user apps and a system app; returns alpha's APK. */
    static File installThree() throws Exception {
        install("com.test.zeta", "Zeta Maps", "3.0", 0);
        install("com.test.beta", "Beta Clock", "2.0", 0);
        // Its label would sort first if system apps were listed, so its absence from the expected
        // order is visible.
        install("com.test.sys", "Aaa System", "9", ApplicationInfo.FLAG_SYSTEM);
        return install("com.test.alpha", "alpha Notes", "1.0", 0);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 checks 25 ms apart, about ten seconds; the main looper is idled between checks
        // so work posted back to it can run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static MyApp_Backup_Activity startBackup() throws InterruptedException {
        MyApp_Backup_Activity activity = Robolectric.buildActivity(MyApp_Backup_Activity.class).setup().get();
        // A non-null bAdapter is taken as the sign that the app list has loaded.
        await(() -> activity.bAdapter != null);
        return activity;
    }

    /** Names of the test's own apps in list order (the app under test is installed too). */
    static List<String> names(List<B_Data_File> files) {
        List<String> names = new ArrayList<>();
        for (B_Data_File f : files) {
            if (!f.getApp_name().equals("Software Updater")) {
                names.add(f.getApp_name());
            }
        }
        return names;
    }

    static List<String> names(BackupListAdapter adapter) {
        List<B_Data_File> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        return names(shown);
    }

    static int position(BackupListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getApp_name().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static boolean marked(MyApp_Backup_Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listView_appbackup);
        // getView builds a fresh row for the name's position, so the check reads the adapter's
        // binding rather than a row on screen.
        View row = activity.bAdapter.getView(position(activity.bAdapter, name), null, list);
        return row.findViewById(R.id.backup_exist_tv).getVisibility() == View.VISIBLE;
    }

    /** Presses a row as a finger would, past the long-press timeout. */
    static void longPress(ListView list, int position) {
        // Running the looper for 100 ms first lets the list lay out its rows, so getChildAt below
        // finds them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A point 5 px inside the row's top-left corner keeps the touch within that row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock past the long-press timeout while the finger is down lets the
        // pending long-press run, which opens the action mode and checks the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menuAction(Activity activity, int id) {
        // act_mode is read by reflection; if it is null the next line throws.
        ActionMode mode = ReflectionHelpers.getField(activity, "act_mode");
        // performIdentifierAction returns false when no item has that id, which fails the
        // assertion.
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes the latest dialog is the app's confirm dialog with this yes button; it is used
        // for detail, uninstall, restore and delete.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tab: the stand-in FlipTab's children are the left (0) and right (1) tab. */
    static void tab(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.flip_tab)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupListSortsUserAppsMarksSavedOnesAndSearchNarrows() throws Exception {
        installThree();
        // Only the file name counts: label, underscore, version name and .apk, so this one byte
        // marks Beta Clock 2.0 as saved.
        Files.write(new File(FOLDER, "Beta Clock_2.0.apk").toPath(), new byte[]{1});
        MyApp_Backup_Activity activity = startBackup();

        // Sorted ignoring case: a plain String order would put "Beta Clock" and "Zeta Maps" before
        // "alpha Notes", since uppercase letters sort before lowercase.
        assertEquals(Arrays.asList("alpha Notes", "Beta Clock", "Zeta Maps"), names(activity.bAdapter));
        assertTrue(marked(activity, "Beta Clock"));
        assertFalse(marked(activity, "alpha Notes"));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("ZET", false);
        await(() -> activity.bAdapter.getCount() == 1);
        assertEquals("Zeta Maps", activity.bAdapter.getItem(0).getApp_name());

        // An APK that can't be read is reported as a failed backup and leaves no file behind.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        new File(pm.getPackageInfo("com.test.zeta", 0).applicationInfo.sourceDir).delete();
        longPress(activity.findViewById(R.id.listView_appbackup), 0);
        menuAction(activity, R.id.action_backup);
        await(() -> "App backup failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FOLDER, "Zeta Maps_3.0.apk").exists());
    }

    @Test
    public void checkAllAndBackupCopiesApksThenOkReloadsMarks() throws Exception {
        File alphaApk = installThree();
        MyApp_Backup_Activity activity = startBackup();
        BackupListAdapter before = activity.bAdapter;
        ListView list = activity.findViewById(R.id.listView_appbackup);

        longPress(list, position(before, "Beta Clock"));
        // The long press both starts the action mode and checks the pressed row.
        assertEquals(1, list.getCheckedItemCount());
        menuAction(activity, R.id.action_check_all);
        // Check-all covers every row, including the app under test, in both the ListView and the
        // adapter's selection.
        assertEquals(before.getCount(), list.getCheckedItemCount());
        assertEquals(before.getCount(), before.getSelected().size());
        menuAction(activity, R.id.action_backup);
        // Backup does not finish at once; the AlertDialog shown when it is done is the signal to
        // go on.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Saved files are named label_version.apk, e.g. "alpha Notes" at 1.0 gives "alpha
        // Notes_1.0.apk".
        File saved = new File(FOLDER, "alpha Notes_1.0.apk");
        assertTrue(new File(FOLDER, "Beta Clock_2.0.apk").exists());
        assertTrue(new File(FOLDER, "Zeta Maps_3.0.apk").exists());
        assertTrue(Arrays.equals(Files.readAllBytes(alphaApk.toPath()), Files.readAllBytes(saved.toPath())));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Backup Completed",
                ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK reloads the list into a new adapter, so a change of reference shows the
        // reload happened and the new marks can be read.
        await(() -> activity.bAdapter != before);
        assertTrue(marked(activity, "alpha Notes"));
        assertTrue(marked(activity, "Zeta Maps"));
    }

    @Test
    public void backupDetailsSavesAppAndOpensSystemScreens() throws Exception {
        File alphaApk = installThree();
        MyApp_Backup_Activity list = startBackup();
        ListView listView = list.findViewById(R.id.listView_appbackup);
        // Outside action mode a tap on a row opens the detail screen.
        listView.performItemClick(null, position(list.bAdapter, "alpha Notes"), 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(App_ApkInfo_Backup_Activity.class.getName(), started.getComponent().getClassName());

        // Building with the started intent hands the detail screen the extras the list put in it.
        App_ApkInfo_Backup_Activity detail =
                Robolectric.buildActivity(App_ApkInfo_Backup_Activity.class, started).setup().get();
        assertEquals("alpha Notes", ((TextView) detail.findViewById(R.id.appname_tv)).getText().toString());
        assertEquals("Version:1.0", ((TextView) detail.findViewById(R.id.version_tv)).getText().toString());
        TextView update = detail.findViewById(R.id.update_tv);
        // Installed 1.0 against the store's 1.5 from setUp.
        await(() -> update.getText().toString().equals("Update Available : 1.5"));

        detail.findViewById(R.id.target_backup).performClick();
        await(() -> "App Backup Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FOLDER, "alpha Notes_1.0.apk").exists());
        // With the source APK gone, the second backup fails even though a saved copy already
        // exists.
        alphaApk.delete();
        detail.findViewById(R.id.target_backup).performClick();
        await(() -> "App backup failed".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.detail_rel).performClick();
        // The system screens are opened only after the confirm dialog's yes button.
        confirm();
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.test.alpha"), settings.getData());

        detail.findViewById(R.id.uninstall_rel).performClick();
        confirm();
        Intent uninstall = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.test.alpha"), uninstall.getData());

        detail.findViewById(R.id.permission_rel).performClick();
        assertEquals(App_Pemission_Detail_Activity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoreListRestoresDeletesAndSharesSavedApks() throws Exception {
        MyApp_Backup_Activity activity = startBackup();
        // Tab 1 is the restore list; with an empty backup folder it shows the not-found layout.
        tab(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_backup_app_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());

        File a = new File(FOLDER, "A_1.apk"), b = new File(FOLDER, "B_2.apk"), c = new File(FOLDER, "C_3.apk");
        for (File f : new File[]{a, b, c}) {
            Files.write(f.toPath(), new byte[]{7});
        }
        // A non-APK file the restore list must leave out, so three rows are expected.
        Files.write(new File(FOLDER, "notes.txt").toPath(), new byte[]{7});
        // Switching away and back reloads the restore list from the folder.
        tab(activity, 0);
        tab(activity, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        assertEquals(3, activity.rAdapter.getCount());
        ListView list = activity.findViewById(R.id.listView_backup_app_list);

        // Row 0 (A) is selected by the long press; in action mode the tap on row 1 adds B to the
        // selection instead of opening its options.
        longPress(list, 0);
        list.performItemClick(null, 1, 0);
        menuAction(activity, R.id.action_restore);
        assertEquals("Restore", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes)).getText().toString());
        confirm();
        Set<String> installed = new HashSet<>();
        // One install intent per selected file; their order is not assumed, so the names go into a
        // set.
        for (int i = 0; i < 2; i++) {
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is handed over as a URI of the app's provider authority with a read grant.
            assertEquals("com.syvivel.updater.provider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            installed.add(install.getData().getLastPathSegment());
        }
        assertEquals(new HashSet<>(Arrays.asList(a.getName(), b.getName())), installed);

        // After Done closes the action bar, a new selection of C alone deletes C only.
        activity.findViewById(androidx.appcompat.R.id.action_mode_close_button).performClick();
        // Row 2 holds C, the last of the three files.
        longPress(list, 2);
        menuAction(activity, R.id.action_delete);
        confirm();
        assertTrue(a.exists() && b.exists());
        assertFalse(c.exists());
        assertEquals(2, activity.rAdapter.getCount());

        // Outside action mode a tap opens the file's option dialog; after C's deletion row 1 is B,
        // and option 0 shares it.
        list.performItemClick(null, 1, 0);
        option(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose EXTRA_STREAM holds the shared file's URI.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.syvivel.updater.provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("/B_2.apk"));

        // Option 1 deletes after a confirm; each deletion moves the remaining file to row 0, so
        // two taps on row 0 remove A and then B.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, 0, 0);
            option(1);
            confirm();
        }
        assertFalse(a.exists() || b.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
    }

    /** Taps an entry of the file's option dialog. */
    static void option(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option entries are a ListView somewhere inside the dialog's window, found by walking
        // its views.
        ListView options = findListView(dialog.getWindow().getDecorView());
        assertNotNull(options);
        options.performItemClick(null, index, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree has none.
     */
    static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rulesNameVersionMarkFilterAndCheckAll() throws Exception {
        // Only the exact name_version file marks an app; another version's file does not.
        B_Data_File app = new B_Data_File();
        app.setApp_name("alpha Notes");
        app.setVersion_name("1.0");
        Files.write(new File(FOLDER, "alpha Notes_0.9.apk").toPath(), new byte[]{1});
        // alpha Notes at 1.0 looks for "alpha Notes_1.0.apk", so the 0.9 file here leaves the flag
        // false.
        List<B_Data_File> apps = Utils.backupExistChecker(new ArrayList<>(Arrays.asList(app)), null);
        assertFalse(apps.get(0).isBackup_exist());
        Files.write(new File(FOLDER, "alpha Notes_1.0.apk").toPath(), new byte[]{1});
        assertTrue(Utils.backupExistChecker(apps, null).get(0).isBackup_exist());
        // Only .apk files are listed for restore.
        Files.write(new File(FOLDER, "alpha Notes_1.0.txt").toPath(), new byte[]{1});
        // Two .apk files are in the folder (0.9 and 1.0); the .txt is not counted.
        assertEquals(2, Utils.loadBackupAPK(null).size());

        installThree();
        MyApp_Backup_Activity activity = startBackup();
        BackupListAdapter adapter = activity.bAdapter;
        ListView list = activity.findViewById(R.id.listView_appbackup);
        // The search matches app names, not package names.
        SearchView search = activity.findViewById(R.id.search_view);
        // None of the labels contain "com.test", so no row remains.
        search.setQuery("com.test", false);
        await(() -> adapter.getCount() == 0);
        // With the list narrowed, check-all selects the shown rows only, and a second press clears it.
        search.setQuery("o", false);
        await(() -> adapter.getCount() > 0);
        longPress(list, 0);
        menuAction(activity, R.id.action_check_all);
        assertEquals(Arrays.asList("alpha Notes", "Beta Clock"), names(adapter.getSelected()));
        menuAction(activity, R.id.action_check_all);
        // The second press clears both the ListView checks and the adapter's selection.
        assertEquals(0, list.getCheckedItemCount());
        assertTrue(adapter.getSelected().isEmpty());
        search.setQuery("", false);
        // An empty query brings back all four rows: three user apps and the app under test.
        await(() -> adapter.getCount() > 3);
    }
}
