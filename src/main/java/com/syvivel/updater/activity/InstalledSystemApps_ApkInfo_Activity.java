/*
 * Shows the details of one installed app and lets the user open it, look for an update, or
 * uninstall it. onCreate reads the PackageInfo left in AppHelp.selected_package_info and binds the
 * views, then setValues fills in the labels, wires the action rows and starts the update check.
 * Each action row sets pendingAction before it calls ConformActionDialog, and the confirm button
 * reads that field to pick its intent. A successful uninstall comes back through onActivityResult,
 * which replaces the list screen through its static reference. onResume picks which native ad
 * container to show and onDestroy releases both.
 */
package com.syvivel.updater.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aritraroy.rxmagneto.core.RxMagneto;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.CheckUpdate_App;
import com.syvivel.updater.classes.InternetConnection;
import com.syvivel.updater.classes.UrlResponce;

@SuppressLint("NewApi")
public class InstalledSystemApps_ApkInfo_Activity extends Activity {

    /**
     * Points to the live instance from onCreate until onDestroy, so other screens can reach it
     * without holding an intent.
     */
    public static Activity installed_apk_info_activity;
    ImageView iconView;
    TextView appNameView, versionView, targetSdkView, installDateView, updateDateView, openView, updateView, uninstallView;
    RelativeLayout openLayout, updateLayout, uninstallLayout;
    PackageInfo packageInfo;
    RxMagneto rxMagneto;
    /**
     * Passed to startActivityForResult for the uninstall intent, and matched again in
     * onActivityResult so other results are ignored.
     */
    int requestCode = 1;
    boolean updateAvailable = false;
    /**
     * Each action row overwrites this before it opens the dialog, so the starting value only
     * counts if the dialog opens before any row is tapped.
     */
    String pendingAction = "uninstall";

    /**
     * Builds a confirmation dialog whose header, message and button labels follow pendingAction,
     * and runs the matching action for pkg only when the user confirms.
     */
    private void ConformActionDialog(final String pkg) {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);
        Button continueButton = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button cancelButton = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView tvHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView tvMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

        // These start empty, so an unknown pendingAction shows a dialog with blank header, message
        // and confirm label.
        String header = "", message = "", buttonText = "";
        String cancelText = "Cancel";
        // The match ignores case, so "Update" or "UPDATE" takes this branch too.
        if (pendingAction.equalsIgnoreCase("update")) {
            header = "Update";
            message = "This function redirect you to Google play-store page for update your app.\n\nAre you sure you want to open google play-store?";
            buttonText = "Continue";
        } else if (pendingAction.equalsIgnoreCase("uninstall")) {
            header = "Uninstall";
            message = "Are you sure you want to un-install this app?";
            buttonText = "Uninstall";
        } else if (pendingAction.equalsIgnoreCase("launch")) {
            header = "Open";
            message = "Are you sure you want to open this app?";
            buttonText = "Open";
        } else {
            // A value that matches no action also blanks the cancel label, which leaves both
            // buttons with no text.
            cancelText = "";
        }

        tvHeader.setText(header);
        tvMessage.setText(message);
        continueButton.setText(buttonText);
        cancelButton.setText(cancelText);

        // The dialog is dismissed first, then pendingAction is read again at tap time to choose
        // the intent, so the action follows the field as it stands when the user confirms.
        continueButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (pendingAction.equalsIgnoreCase("update")) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
            } else if (pendingAction.equalsIgnoreCase("uninstall")) {
                // EXTRA_RETURN_RESULT asks the system uninstaller to report back, so
                // onActivityResult receives RESULT_OK, RESULT_CANCELED or RESULT_FIRST_USER under
                // requestCode.
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + pkg));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, requestCode);
            } else if (pendingAction.equalsIgnoreCase("launch")) {
                try {
                    // The lookup returns null for a package with no launcher activity, which is
                    // why a toast is shown in that case and no intent is started.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "Unable to open this app!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void HomeScreen() {
        // The list screen is reached through its static field, and a null there only skips the
        // finish call before a new instance is started.
        Activity act = InstalledSystemApps_Activity.ListOfAppsActivity_new;
        if (act != null) {
            act.finish();
        }
        startActivity(new Intent(this, InstalledSystemApps_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    private void OpenCheckPermissionDetail() {

        // The array is null when the package declares no permissions, so the detail screen opens
        // only when there is at least one.
        if (packageInfo.requestedPermissions != null) {
            // The flag is set before the permission screen starts, so it is already in place when
            // that screen is created.
            AdmobApplication.Permission_Ad_Show = true;
            startActivity(new Intent(this, App_Pemission_Detail_Activity.class));
        } else {
            Toast.makeText(this, "No Permission Available!", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkIsUpdateAvailable(final String versionname, final String pkg) {
        if (InternetConnection.isOnline(this)) {
            CheckUpdate_App checkUpdate = new CheckUpdate_App("https://play.google.com/store/apps/details?id=" + pkg + "&hl=en", new UrlResponce() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(String s) {
                    // Any store version that differs from the installed one counts as an update,
                    // and the "0" type enables the update row. For example, installed "1.2"
                    // against store "1.3" shows "Update Available : 1.3". An equal version goes to
                    // type "1", whose branch ignores the text and shows the up-to-date message.
                    if (!s.equals(versionname)) {
                        if (s.equals("Varies with device"))
                            showResult(s, "0");
                        else if (!s.equals("99"))
                            showResult("Update Available : " + s, "0");
                        else
                            showResult("Update Available / Varies with device", "0");
                    } else {
                        showResult("Error", "1");
                    }
                }
            });
            // The check starts here and ends in onPostExecute, so the update row keeps its layout
            // text until the result arrives.
            checkUpdate.execute();
        } else
            showResult("Check Internet Connection", "2");
    }

    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this, findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }

    private void loadNativeBanner() {
        try {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this,
                    findViewById(R.id.adnative_banner_view), findViewById(R.id.adbanner_view),
                    adView, findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container),
                    findViewById(R.id.adbanner_fb_view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void setValues() {

        // Label and icon come from the package manager, not from PackageInfo fields, so they
        // appear as the launcher shows them.
        String title = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        appNameView.setText(title);

        Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        // The package name is copied into a final local so the three click lambdas below can
        // capture it.
        final String pkg = packageInfo.packageName;
        iconView.setImageDrawable(icon);

        versionView.setText(String.format("Version : %s", packageInfo.versionName));
        // The %d format needs an int, which targetSdkVersion is.
        targetSdkView.setText(String.format("Target Sdk Version: %d", packageInfo.applicationInfo.targetSdkVersion));
        String installTime = AppHelp.setDateFormat(packageInfo.firstInstallTime);
        String updateTime = AppHelp.setDateFormat(packageInfo.lastUpdateTime);
        installDateView.setText(String.format("First Installed Date..: %s", installTime));
        updateDateView.setText(String.format("Last Updated Date..: %s", updateTime));

        openLayout.setOnClickListener(v -> {
            pendingAction = "launch";
            ConformActionDialog(pkg);
        });

        updateLayout.setOnClickListener(v -> {
            pendingAction = "update";
            ConformActionDialog(pkg);
        });

        uninstallLayout.setOnClickListener(v -> {
            pendingAction = "uninstall";
            ConformActionDialog(pkg);
        });

        findViewById(R.id.permission_rel).setOnClickListener(v -> OpenCheckPermissionDetail());

        // Started last, once every view is filled and every listener is set, so a fast result only
        // changes the update row.
        checkIsUpdateAvailable(packageInfo.versionName, packageInfo.packageName);
    }

    private void showResult(String res, String msgType) {
        try {
            // updateAvailable is true only for type "0". Type "2" enables the row with the offline
            // text, and any other type changes no view but still sets the flag to false.
            updateAvailable = msgType.equalsIgnoreCase("0");
            switch (msgType) {
                case "0":
                    updateView.setText(res);
                    updateView.setTextColor(getResources().getColor(R.color.colorAccent));
                    updateView.setEnabled(true);
                    break;
                case "1":
                    updateView.setText("App is Up to Date...");
                    updateView.setTextColor(getResources().getColor(R.color.grey_hard));
                    updateView.setEnabled(false);
                    break;
                case "2":
                    updateView.setText(res);
                    updateView.setTextColor(getResources().getColor(R.color.progress_fill_color));
                    updateView.setEnabled(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes fall through so the superclass handling stays in effect.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK means the package was removed, so the list screen is rebuilt and this
                // details screen closes.
                HomeScreen();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("TAG", "onActivityResult: user canceled the (un)install");

            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_installed_system_apps_apkinfo);
        installed_apk_info_activity = this;
        try {
            // The selected package must be placed in AppHelp before this screen starts. Without it
            // the screen finishes at once, before any view lookup or the update check.
            if (AppHelp.selected_package_info != null) {
                packageInfo = AppHelp.selected_package_info;
            } else {
                finish();
                return;
            }
            rxMagneto = RxMagneto.getInstance();
            rxMagneto.initialize(this);
            openLayout = findViewById(R.id.open_rel);
            updateLayout = findViewById(R.id.update_rel);
            uninstallLayout = findViewById(R.id.uninstall_rel);
            iconView = findViewById(R.id.icon_iv);
            appNameView = findViewById(R.id.appname_tv);
            versionView = findViewById(R.id.version_tv);
            targetSdkView = findViewById(R.id.targetsdk_tv);
            installDateView = findViewById(R.id.inst_date_tv);
            updateDateView = findViewById(R.id.update_date_tv);
            openView = findViewById(R.id.open_tv);
            updateView = findViewById(R.id.update_tv);
            uninstallView = findViewById(R.id.uninstall_tv);
            // Runs after every view lookup, because setValues writes to all of these fields. An
            // exception anywhere in this block is printed, and the screen stays open.
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so a newer instance that registered
        // itself stays reachable.
        if (installed_apk_info_activity == this) {
            installed_apk_info_activity = null;
        }
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.FBNativeDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The application object is stored again on every resume, so the ad helpers below
            // never rely on a value from an earlier activity.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(this)) {
                // Show_G_Ad decides which ad container is hidden and which loader runs. When
                // offline, both containers are hidden and no ad is loaded.
                if (AdmobApplication.Show_G_Ad) {
                    try {
                        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                        loadNativeBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
