/*
 * Checks the text the app-info screen puts in its update label for each kind of store answer.
 * storeVersions gives the store one "package version" line per test package. label installs a
 * package with a chosen version name, selects it through AppHelp.selected_package_info, starts the
 * screen and reads the label once it has left its starting apkinfo_update text. The offline test
 * removes the active network first.
 */
package com.syvivel.updater.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.syvivel.updater.R;
import com.syvivel.updater.activity.InstalledSystemApps_ApkInfo_Activity;
import com.syvivel.updater.classes.AppHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the update label makes of the store's answer. */
@RunWith(RobolectricTestRunner.class)
public class VersionRulesTest extends AppsTestBase {

    @Override
    String storeVersions() {
        // Each line is a package, a space, then the store's version; com.test.varies gets text in
        // place of a number.
        return "com.test.newer 2.4\ncom.test.same 5.0\ncom.test.varies Varies with device\ncom.test.unnamed 1.2\n";
    }

    private String label(String pkg) throws Exception {
        // newer installs 2.3 against the store's 2.4, unnamed installs no version name, and every
        // other package installs 5.0.
        install(pkg, pkg, pkg.equals("com.test.newer") ? "2.3" : pkg.equals("com.test.unnamed") ? null : "5.0", false);
        // The screen reads its package from this static field, so it must be set before the
        // activity is built.
        AppHelp.selected_package_info = pm().getPackageInfo(pkg, 0);
        Activity info = Robolectric.buildActivity(InstalledSystemApps_ApkInfo_Activity.class).setup().get();
        await(() -> !text(info, R.id.update_tv).equals(info.getString(R.string.apkinfo_update)));
        return text(info, R.id.update_tv);
    }

    @Test
    public void storeVersionDecidesTheUpdateLabel() throws Exception {
        assertEquals("Update Available : 2.4", label("com.test.newer"));
        assertEquals("App is Up to Date...", label("com.test.same"));
        assertEquals("Varies with device", label("com.test.varies"));
        // Not in the store: the page can't be read, and the reader answers "99".
        assertEquals("Update Available / Varies with device", label("com.test.unknown"));
        // A package with no version name is compared too.
        assertEquals("Update Available : 1.2", label("com.test.unnamed"));
    }

    @Test
    public void offlineAsksForTheConnection() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the label shows the connection message instead of any store
        // result.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Check Internet Connection", label("com.test.newer"));
    }
}
