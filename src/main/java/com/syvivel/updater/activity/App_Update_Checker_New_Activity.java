/*
 * Lists user-installed apps whose Play Store version string differs from the installed
 * versionName. onCreate snapshots installed packages with permissions, keeps the non-system ones
 * in userPackages as the progress total, and starts CheckUpdateList. That starts one
 * GooglePlayAppVersion lookup per non-system package; each callback bumps scannedCount, and for an
 * update also updateCount, and builds a row through showResult into the adapter. showScanProgress
 * switches to the completed state when scannedCount equals userPackages.size(). The FastSave flag
 * p_running is set true when a scan starts and false on back or destroy; the restart button reruns
 * the scan with the counters reset.
 */
package com.syvivel.updater.activity;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.syvivel.updater.R;
import com.syvivel.updater.adapter.InstalledAppsUpdateAdapter;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.GooglePlayAppVersion;
import com.syvivel.updater.classes.InternetConnection;
import com.syvivel.updater.classes.UpdateAppsClass;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class App_Update_Checker_New_Activity extends AppCompatActivity {
    PackageManager packageManager;
    RecyclerView appsRecyclerView;
    /**
     * installedPackages is the snapshot every rescan walks; userPackages is filled once in
     * onCreate and only its size is used, as the progress denominator.
     */
    List<PackageInfo> installedPackages = new ArrayList<>(), userPackages = new ArrayList<>();
    TextView scanValueView,newScanValueView;
    /**
     * These fields are overwritten on each loop pass; the lookup gets them as arguments, so each
     * callback keeps the values of its own package.
     */
    String installedVersion = "",currentPackageName="";
    PackageInfo currentPackageInfo;
    ArrayList<UpdateAppsClass> adapterData = new ArrayList<>();
    InstalledAppsUpdateAdapter adapter;
    UpdateAppsClass appData;
    /**
     * Both counters are raised from lookup callbacks and reset at the start of each scan.
     */
    int updateCount,scannedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app_updatechecker_new);
        try {
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(this)) {
                if(AdmobApplication.Show_G_Ad) {
                    try {
                        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                        loadBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBBanner();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        packageManager = this.getPackageManager();
        // GET_PERMISSIONS is needed so requestedPermissions is filled for the rows showResult
        // builds.
        installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : installedPackages) {
            // The same system-package test is used in CheckUpdateList, which keeps the total here
            // equal to the number of lookups started.
            if (!isSystemPackage(packageInfo))
             userPackages.add(packageInfo);
        }

        appsRecyclerView = findViewById(R.id.apps_recyclerview_ins_update);
        appsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(App_Update_Checker_New_Activity.this);
        appsRecyclerView.setLayoutManager(manager);
        scanValueView=findViewById(R.id.txt_scanval);
        newScanValueView=findViewById(R.id.txt_new_scanval);
        scanValueView.setText(String.format("Scanning 0/%d", userPackages.size()));
        adapter=new InstalledAppsUpdateAdapter(App_Update_Checker_New_Activity.this, adapterData);
        adapter.notifyDataSetChanged();
        appsRecyclerView.setAdapter(adapter);
        appsRecyclerView.invalidate();
        // The restart button reruns the full scan over the same snapshot.
        findViewById(R.id.rel_restart_anim).setOnClickListener(v -> CheckUpdateList());
        CheckUpdateList();
    }

    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, findViewById(R.id.adbanner_fb_view),findViewById(R.id.fb_banner_container));
    }

    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(this, findViewById(R.id.adbanner_view),findViewById(R.id.adbanner_fb_view),findViewById(R.id.fb_banner_container));
    }

    @Override
    public void onBackPressed() {
        // Clears the running flag before leaving; onDestroy clears it again for exits that skip
        // back.
        FastSave.getInstance().saveBoolean(AdmobApplication.p_running, false);
        super.onBackPressed();
    }
    @Override
    public void onDestroy() {
        FastSave.getInstance().saveBoolean(AdmobApplication.p_running, false);
        try {
            AdmobApplication.admobApp.FBBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.BannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        try {
            // Banner pause and resume follow the activity lifecycle; failures are only printed.
            AdmobApplication.admobApp.BannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp.BannerResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resets the UI and counters, then starts one lookup per non-system package. The loop only
     * starts lookups; counting happens in the callbacks or in the missing-package branch.
     */
    private void CheckUpdateList() {
        findViewById(R.id.rel_scan_anim).setVisibility(View.VISIBLE);
        findViewById(R.id.rel_restart_anim).setVisibility(View.GONE);
        newScanValueView.setVisibility(View.GONE);
        scannedCount = 0;
        updateCount=0;
        // Rows from a previous scan are dropped, and the counters are zeroed because callbacks
        // only increment them.
        adapterData.clear();
        FastSave.getInstance().saveBoolean(AdmobApplication.p_running, true);
        for (PackageInfo packageInfo : installedPackages) {
            if (!isSystemPackage(packageInfo)) {
                currentPackageInfo = packageInfo;
                currentPackageName = packageInfo.applicationInfo.packageName;
                try {
                    // A package removed since the snapshot throws here and gets no lookup; it is
                    // counted as scanned, so scannedCount still reaches userPackages.size().
                    installedVersion = getPackageManager().getPackageInfo(currentPackageName, 0).versionName;
                    checkIsUpdateAvailable(installedVersion, currentPackageName, currentPackageInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    installedVersion = "";
                    scannedCount++;
                    showScanProgress(scanValueView,scannedCount);
                }
            }
        }
    }
    /**
     * Posts to the UI thread so it can be called from callbacks. Completion is detected only by
     * equality: with 12 user packages the 12th counted result shows "Scanning Completed" and the
     * update count. A lookup that never reaches an increment keeps the scanning view up.
     */
    @SuppressLint("SetTextI18n")
    private void showScanProgress(TextView scan_value, int mCount) {
        runOnUiThread(() -> {
            scan_value.setText("Scanning " + mCount + "/" + userPackages.size());
            if (mCount == userPackages.size()) {
                scan_value.setText("Scanning Completed");
                findViewById(R.id.rel_scan_anim).setVisibility(View.GONE);
                findViewById(R.id.rel_restart_anim).setVisibility(View.VISIBLE);
                newScanValueView.setVisibility(View.VISIBLE);
                newScanValueView.setText(updateCount + " New Updates Available");
            }
        });
    }

    /**
     * Compares the Play version to versionName by exact string match. Equal counts as scanned and
     * adds no row. Different and not "Varies with device" raises updateCount and adds a row,
     * labelled by whether the installed version is "99". "Varies with device" adds no row. For
     * example "1.2.0" against "1.3.0" adds an update, and so does "1.2" against "1.2.0". A null
     * version throws inside the try, so that package is never counted.
     */
    @SuppressLint("CheckResult")
    private void checkIsUpdateAvailable(String installedVersion, String packageName, PackageInfo currentPackageInfo) {
        new GooglePlayAppVersion(packageName, version -> {
            try {
                if (version.equals(installedVersion)) {
                    scannedCount++;
                    showScanProgress(scanValueView,scannedCount);
                    showResult("Error", "1", currentPackageInfo);
                } else {
                    scannedCount++;
                    // Here scannedCount was already raised, but progress is shown only after
                    // showResult, so the completion text includes this update in updateCount.
                    if (!version.equals("Varies with device"))  {
                        updateCount++;
                        if ("99".equals(installedVersion)) {
                            showResult("Varies with device", "0", currentPackageInfo);
                        } else {
                            showResult("Update Available", "0", currentPackageInfo);
                        }
                    } else {
                        showResult("Error", "1", currentPackageInfo);
                    }
                    showScanProgress(scanValueView,scannedCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).execute();
    }

    /**
     * Tests the FLAG_SYSTEM bit; apps with it set are left out of both the total and the scan.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Only hint "0" builds and adds a row from the package's details; any other hint just logs.
     */
    private void showResult(String version, String hint, PackageInfo pkg_info) {
        // row_id stays 0, and that value is passed to adapter.updateData for every row.
        int row_id=0;
        String app_name = "",app_package="",app_version="",install_time="",last_update_time="",target_sdk_version="",app_path="",message = "-";
        try {

            if (hint.equalsIgnoreCase("0")) {
                Drawable icon = packageManager.getApplicationIcon(pkg_info.applicationInfo);
                app_name = packageManager.getApplicationLabel(pkg_info.applicationInfo).toString();
                app_package = pkg_info.packageName;
                app_version = pkg_info.versionName;
                install_time = AppHelp.setDateFormat(pkg_info.firstInstallTime);
                last_update_time = AppHelp.setDateFormat(pkg_info.lastUpdateTime);
                target_sdk_version = Integer.toString(pkg_info.applicationInfo.targetSdkVersion);
                app_path = pkg_info.applicationInfo.sourceDir.trim();
                String[] require_permissions = pkg_info.requestedPermissions;
                // Falls back to the ic_commen resource when no bitmap comes back for the icon.
                Bitmap bitmap = drawableToBitmap(icon);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The icon is stored as PNG bytes and decoded back below, so each row holds both a
                // byte copy and its own bitmap; the quality value has no effect for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] icon_byte = stream.toByteArray();
                // Nulls become "-" so the trims when filling appData cannot throw on these fields.
                if (app_name == null) {
                    app_name = "-";
                }

                if (app_package == null) {
                    app_package = "-";
                }

                if (app_version == null) {
                    app_version = "-";
                }

                if (install_time == null) {
                    install_time = "-";
                }

                if (last_update_time == null) {
                    last_update_time = "-";
                }

                if (target_sdk_version == null) {
                    target_sdk_version = "-";
                }

                if (app_path == null) {
                    app_path = "-";
                }

                if (require_permissions == null) {
                    require_permissions = new String[]{"-"};
                }

                appData=new UpdateAppsClass();
                appData.row_id=row_id;
                appData.pkg_info=pkg_info;
                appData.app_name=app_name.trim();
                appData.app_package=app_package.trim();
                appData.app_version=app_version.trim();
                appData.install_time=install_time.trim();
                appData.last_update_time=last_update_time.trim();
                appData.check_update="Check Update";
                appData.target_sdk_version=target_sdk_version.trim();
                appData.app_path=app_path.trim();
                appData.require_permissions=require_permissions;
                appData.icon_byte =icon_byte;
                appData.icon_bitmap = BitmapFactory.decodeByteArray(icon_byte, 0, icon_byte.length);
                // Each update redraws the whole list with notifyDataSetChanged.
                adapter.updateData(appData,row_id);
                adapter.notifyDataSetChanged();
                appsRecyclerView.invalidate();
            } else {
                message = "App is up-to-date...";
                Log.e("Update", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one; any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size, e.g. 48x48 gives 48x48. A non-positive width or
     * height, which drawables without an intrinsic size report, gives a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888
            );
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas; with empty bounds the drawable would draw nothing into
        // the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
