/*
 * Shows details of the app whose PackageInfo another screen left in AppHelp.selected_package_info,
 * and lets the user open it, uninstall it or go to its Play Store page, each after a confirmation
 * dialog. onCreate binds the views and calls setValues, which fills them, wires the click
 * listeners and starts an online version check whose outcome showResult writes to the update
 * label. The field dialogAction is shared state: each click listener sets it, and
 * ConformActionDialog reads it both to build its text and to choose the action. Ads are loaded in
 * onResume from Google or Facebook depending on AdmobApplication.Show_G_Ad, and onBackPressed
 * shows a loaded interstitial whose dismissal callbacks finish the screen.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aritraroy.rxmagneto.core.RxMagneto;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.CheckUpdate_App;
import com.syvivel.updater.classes.InternetConnection;
import com.syvivel.updater.classes.UrlResponce;

@SuppressLint("NewApi")
public class App_ApkInfo_Activity extends AppCompatActivity {

    /**
     * Static handle to the current instance, set in onCreate so other screens can reach it and
     * cleared in onDestroy.
     */
    public static Activity installed_apk_info_activity;
    /**
     * Request code for the uninstall intent.
     */
    int requestCode = 1;
    /**
     * Clickable rows for open, update and uninstall; setValues gives each a listener that opens
     * the confirmation dialog.
     */
    RelativeLayout openLayout, updateLayout, uninstallLayout;
    ImageView iconImage;
    TextView appNameText, versionText, targetSdkText, installedDateText, updatedDateText, openText, updateText, uninstallText;
    PackageInfo packageInfo;
    RxMagneto rxMagneto;
    boolean updateAvailable = false;
    /**
     * Chooses both the dialog text and the action run on confirm; it holds "launch", "update" or
     * "uninstall" as set by the click listeners in setValues.
     */
    String dialogAction = "uninstall";

    /**
     * Closes the screen with no transition animation; back navigation and every ad dismissal
     * callback end here.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the text from dialogAction now, and the Yes listener reads dialogAction again at
     * click time to pick the action for the given package.
     */
    private void ConformActionDialog(final String packagename) {

        final Dialog dialog = new Dialog(App_ApkInfo_Activity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);
        Button btnYes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btnNo = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txtHead = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

        // If dialogAction matches none of the three values, these stay empty and Yes only
        // dismisses the dialog.
        String header = "", message = "", button = "", button2 = "";

        if (dialogAction.equalsIgnoreCase("update")) {
            header = "Update";
            message = "This function redirect you to Google play-store page for update your app.\n\nAre you sure you want to open google play-store?";
            button = "Continue";
            button2 = "Cancel";
        } else if (dialogAction.equalsIgnoreCase("uninstall")) {
            header = "Uninstall";
            message = "Are you sure you want to un-install this app?";
            button = "Uninstall";
            button2 = "Cancel";
        } else if (dialogAction.equalsIgnoreCase("launch")) {
            header = "Open";
            message = "Are you sure you want to open this app?";
            button = "Open";
            button2 = "Cancel";
        }

        txtHead.setText(header);
        txtMessage.setText(message);
        btnYes.setText(button);
        btnNo.setText(button2);

        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            if (dialogAction.equalsIgnoreCase("update")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
            } else if (dialogAction.equalsIgnoreCase("uninstall")) {

                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + packagename));
                // Asks the system uninstaller to return a result code, so onActivityResult learns
                // whether the uninstall went through.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                // The same requestCode field is compared in onActivityResult to recognise this
                // result.
                startActivityForResult(intent, requestCode);

            } else if (dialogAction.equalsIgnoreCase("launch")) {
                // getLaunchIntentForPackage returns null for a package with no launch activity,
                // which is told with a toast.
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packagename);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    } else {
                        Toast.makeText(this, "Unable to open this app!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel only closes the dialog; dialogAction keeps its value until the next row click.
        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Finishes any running list screen through its static handle and starts a new one, so the user
     * returns to a fresh list; runs only after a confirmed uninstall.
     */
    private void HomeScreen() {
        if (InstalledSystemApps_Activity.ListOfAppsActivity_new != null) {
            InstalledSystemApps_Activity.ListOfAppsActivity_new.finish();
        }
        startActivity(new Intent(App_ApkInfo_Activity.this, InstalledSystemApps_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The detail screen is opened only when the package declares permissions; a null array gets a
     * toast instead. Permission_Ad_Show is cleared before the new screen starts.
     */
    private void OpenCheckPermissionDetail() {
        if (packageInfo.requestedPermissions != null) {
            AdmobApplication.Permission_Ad_Show = false;
            startActivity(new Intent(this, App_Pemission_Detail_Activity.class));
        } else {
            Toast.makeText(this, "No Permission Available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the installed versionName with the version string that CheckUpdate_App returns for
     * the store page URL, then maps the outcome to a showResult type: "0" when the versions
     * differ, "1" when they match, "2" when offline.
     */
    private void checkIsUpdateAvailable(final String installedVersion, String package_name) {
        if (InternetConnection.isOnline(App_ApkInfo_Activity.this)) {
            new CheckUpdate_App("https://play.google.com/work/apps/details?id=" + package_name + "&hl=en", new UrlResponce() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(String result) {
                    // Example: installed "1.2" and result "1.3" gives "Update Available : 1.3"
                    // with type "0"; a result equal to "1.2" gives type "1".
                    if (!installedVersion.equals(result)) {
                        if (result.equals("Varies with device")) {
                            showResult(result, "0");
                        } else if (!result.equals("99")) {
                            showResult("Update Available : " + result, "0");
                        } else {
                            showResult("Update Available / Varies with device", "0");
                        }
                    } else {
                        // The "Error" text is never shown, because showResult replaces the text
                        // for type "1" with the up-to-date message.
                        showResult("Error", "1");
                    }
                }

            }).execute();
        } else {
            showResult("Check Internet Connection", "2");
        }
    }

    /**
     * Creates the Facebook interstitial when Show_G_Ad is false; onBackPressed shows it with
     * ShowFBLoadedAd and relies on this listener to close the screen afterwards.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener adListener = new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The back press is completed only once the user dismisses the ad.
                BackScreen();
            }

        };
        AdmobApplication.admobApp.createFBWallAd(App_ApkInfo_Activity.this, adListener);
    }

    //Facebook Native
    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(App_ApkInfo_Activity.this, findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }

    /**
     * Runs on the Google path of onResume, but registers the same dismissal listener through
     * createWallAd; the Google interstitial shown on back press gets its own callback in
     * onBackPressed.
     */
    private void loadInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener adListener = new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

        };
        AdmobApplication.admobApp.createWallAd(App_ApkInfo_Activity.this, adListener);
    }

    /**
     * Inflates the native ad layout with no parent and hands it, together with the Google and
     * Facebook banner containers, to the application to fill; any failure is only printed.
     */
    private void loadNativeBanner() {
        //Ad Mob Native Banner Ads....
        try {
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(App_ApkInfo_Activity.this,
                    findViewById(R.id.adnative_banner_view),
                    findViewById(R.id.adbanner_view), adView, findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requires packageInfo and every view field to be set by onCreate. The listeners capture
     * packagename, so each action targets the package shown on screen.
     */
    @SuppressLint("NewApi")
    private void setValues() {

        final String applicationName = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        appNameText.setText(applicationName);
        Drawable applicationIcon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        final String packagename = packageInfo.packageName;

        iconImage.setImageDrawable(applicationIcon);
        versionText.setText(String.format("Version: %s", packageInfo.versionName));
        // %d prints the target SDK level as a plain integer.
        targetSdkText.setText(String.format("Target Sdk Version: %d", packageInfo.applicationInfo.targetSdkVersion));

        // Both timestamps are epoch milliseconds from PackageInfo, formatted by
        // AppHelp.setDateFormat.
        String installed_date = AppHelp.setDateFormat(packageInfo.firstInstallTime);
        String update_date = AppHelp.setDateFormat(packageInfo.lastUpdateTime);

        installedDateText.setText("First Installed Date..: " + installed_date);
        updatedDateText.setText("Last Updated Date..: " + update_date);

        // Each listener sets dialogAction before opening the dialog, because the dialog reads that
        // field for its text and its action.
        openLayout.setOnClickListener(v -> {
            dialogAction = "launch";
            ConformActionDialog(packagename);
        });
        updateLayout.setOnClickListener(v -> {
            dialogAction = "update";
            ConformActionDialog(packagename);
        });
        uninstallLayout.setOnClickListener(v -> {
            dialogAction = "uninstall";
            ConformActionDialog(packagename);
        });
        findViewById(R.id.permission_rel).setOnClickListener(view -> OpenCheckPermissionDetail());

        //Check Application Update Status
        checkIsUpdateAvailable(packageInfo.versionName, packageInfo.packageName);
    }

    private void showResult(String result, String type) {

        try {
            // updateAvailable becomes true only for type "0". Every other type, unknown ones included,
            // sets it false.
            updateAvailable = type.equalsIgnoreCase("0");

            // Type "1" ignores the given text and is the only case that disables the label. An
            // unknown type changes nothing but updateAvailable.
            switch (type) {
                // The accent colour marks an available update or an unknown version; the label
                // stays enabled.
                case "0":
                    updateText.setText(result);
                    updateText.setTextColor(getResources().getColor(R.color.colorAccent));
                    updateText.setEnabled(true);
                    break;
                case "1":
                    updateText.setText("App is Up to Date...");
                    updateText.setTextColor(getResources().getColor(R.color.grey_hard));
                    updateText.setEnabled(false);
                    break;
                // Offline state: the given message is shown in the progress fill colour.
                case "2":
                    updateText.setText(result);
                    updateText.setTextColor(getResources().getColor(R.color.progress_fill_color));
                    updateText.setEnabled(true);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the uninstall request. RESULT_OK leads to HomeScreen; a cancel or a failure is
     * only logged and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                Log.e("TAG", "onActivityResult: user accepted the (un)install");
                HomeScreen();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e("TAG", "onActivityResult: user canceled the (un)install");
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }

    /**
     * Each branch finishes the screen, either at once or from an ad callback. With Show_G_Ad a
     * loaded Google interstitial is tried first and then a Facebook one; without it only Facebook
     * is tried. No loaded ad, or a null admobApp, means closing at once.
     */
    @Override
    public void onBackPressed() {
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null) {
                if (AdmobApplication.admobApp.isAdLoaded()) {
                    // The callback is set before display, so dismissing the ad or a failure to
                    // show it still closes the screen.
                    AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            BackScreen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                            BackScreen();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clears the stored interstitial once it is shown, so the same ad
                            // object is not displayed again.
                            AdmobApplication.admobApp.mInterstitialAd = null;
                        }
                    });
                    AdmobApplication.admobApp.displayLoadedAd(App_ApkInfo_Activity.this);
                } else if (AdmobApplication.admobApp.isFBAdLoaded()) {
                    // Closing the screen then depends on the Facebook listener set in
                    // loadFBInterstitial or loadInterstitial.
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        } else {
            if (AdmobApplication.admobApp != null) {
                if (AdmobApplication.admobApp.isFBAdLoaded()) {
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_system_apps_apkinfo);
        // The handle is set before the null check, so even an instance that closes at once briefly
        // publishes itself; onDestroy clears it.
        installed_apk_info_activity = App_ApkInfo_Activity.this;
        // If selected_package_info is null, there is nothing to show and the screen closes.
        try {
            if (AppHelp.selected_package_info != null) {
                packageInfo = AppHelp.selected_package_info;
            } else {
                finish();
                return;
            }
            // RxMagneto is created and initialised with this context before the views are bound.
            this.rxMagneto = RxMagneto.getInstance();
            this.rxMagneto.initialize(this);
            openLayout = findViewById(R.id.open_rel);
            updateLayout = findViewById(R.id.update_rel);
            uninstallLayout = findViewById(R.id.uninstall_rel);
            iconImage = findViewById(R.id.icon_iv);
            appNameText = findViewById(R.id.appname_tv);
            versionText = findViewById(R.id.version_tv);
            targetSdkText = findViewById(R.id.targetsdk_tv);
            installedDateText = findViewById(R.id.inst_date_tv);
            updatedDateText = findViewById(R.id.update_date_tv);
            openText = findViewById(R.id.open_tv);
            updateText = findViewById(R.id.update_tv);
            uninstallText = findViewById(R.id.uninstall_tv);
            // Called last because it writes into every view found above; any exception in this
            // block is printed and leaves the screen partly filled.
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static handle only when it still points to this instance, so a newer instance
     * that has replaced it keeps its reference.
     */
    @Override
    protected void onDestroy() {
        if (installed_apk_info_activity == this) {
            installed_apk_info_activity = null;
        }
        // Ad cleanup sits in two separate try blocks, so a failure in the native banner cleanup
        // does not skip the Facebook cleanup; a null admobApp is caught the same way.
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.FBNativeDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs on every resume, so ads are reloaded each time the screen returns to the foreground.
     * admobApp is taken again from the Application first, so the ad methods below and
     * onBackPressed see a non-null instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(App_ApkInfo_Activity.this)) {
                if (AdmobApplication.Show_G_Ad) {
                    try {
                        // Each network hides the other network's banner view before loading its
                        // own ads.
                        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                        loadNativeBanner();
                        loadInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                    loadFBInterstitial();
                }
            } else {
                // With no connection, both banner views are hidden and no ads are requested, so
                // onBackPressed usually finds none loaded and closes at once.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
