/*
 * Base class for the app tests. Before each test it writes storeVersions() to a temp file, starts
 * StoreServer on that file and points CheckUpdate_App.STORE_URL at the server's url. After each
 * test it stops the server, restores the URL and deletes the file. The helpers install packages
 * into Robolectric's PackageManager, wait on background work, and click views or dialog buttons
 * while running the main looper.
 */
package com.syvivel.updater.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvivel.updater.R;
import com.syvivel.updater.classes.CheckUpdate_App;
import com.syvivel.updater.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Installs packages, starts the store stand-in and points the app at it. */
public abstract class AppsTestBase {

    /**
     * Install and update times, in milliseconds, given to every package that install makes. Tests
     * compare the shown dates with AppHelp.setDateFormat applied to these values.
     */
    static final long INSTALLED = 1_600_000_000_000L, UPDATED = 1_650_000_000_000L;
    StoreServer store;
    Path versions;
    /**
     * Read when the test instance is created, before startStore replaces it, so stopStore can put
     * the earlier URL back.
     */
    String defaultStore = CheckUpdate_App.STORE_URL;

    /** One "package version" a line; lines for packages the test does not install are harmless. */
    abstract String storeVersions();

    @Before
    public void startStore() throws Exception {
        versions = Files.createTempFile("versions", ".txt");
        Files.write(versions, storeVersions().getBytes(StandardCharsets.UTF_8));
        store = StoreServer.start(versions);
        // CheckUpdate_App rewrites the host of every page to STORE_URL, so all store reads in a
        // test go to this server.
        CheckUpdate_App.STORE_URL = store.url();
    }

    @After
    public void stopStore() throws Exception {
        store.stop();
        CheckUpdate_App.STORE_URL = defaultStore;
        Files.deleteIfExists(versions);
    }

    static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    static void install(String pkg, String label, String version, boolean system, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.firstInstallTime = INSTALLED;
        info.lastUpdateTime = UPDATED;
        // With no permissions given, requestedPermissions stays null, as for an app that asks for
        // none.
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        // Both name and nonLocalizedLabel carry the label, so label lookups give it back.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = 30;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        // FLAG_SYSTEM decides which tab of the installed apps screen the package appears in.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(pm()).installPackage(info);
    }

    /** Lets background reads finish and their answers reach the UI thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s in all. It returns without failing when time runs
        // out, so callers must assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers yes in the dialog on screen and gives its header. */
    static String confirm() {
        // The header is read before yes is clicked, since the click can dismiss the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String header = ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString();
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return header;
    }
}
