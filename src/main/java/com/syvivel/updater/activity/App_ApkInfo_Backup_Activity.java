/*
 * Shows the details of one installed app, chosen earlier and held in
 * AppHelp.selected_package_info, and offers actions on it: open it, uninstall it, open its store
 * page, open its system settings page, back up its APK files and view its permissions. Each action
 * row writes pendingAction and then opens ConformActionDialog, which reads that field twice: once
 * to set its text, and again when OK is pressed. After the views are found, setValues starts an
 * update check whose result reaches updateView through showResult. onResume loads ads, and
 * onBackPressed may show an interstitial ad before the screen closes through BackScreen.
 */
package com.syvivel.updater.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import com.syvivel.updater.appbackuprestore.model.B_Data_File;
import com.syvivel.updater.appbackuprestore.model.B_Folder_Detail;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.CheckUpdate_App;
import com.syvivel.updater.classes.InternetConnection;
import com.syvivel.updater.classes.UrlResponce;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;

@SuppressLint("NewApi")
public class App_ApkInfo_Backup_Activity extends AppCompatActivity {
    public static Activity installed_apk_info_activity;
    ImageView appIcon;
    TextView appNameView;
    TextView uninstallView;
    TextView updateView;
    TextView openView;
    TextView versionView;
    /**
     * Filled from PackageInfo.requestedPermissions in setValues. It is null when the package
     * requests no permissions, and OpenCheckPermissionDetail relies on that null to show its
     * toast.
     */
    String[] permissions;
    RelativeLayout openLayout;
    RelativeLayout updateLayout;
    RelativeLayout uninstallLayout;
    RelativeLayout backupLayout;
    RelativeLayout detailLayout;
    PackageInfo packageInfo;
    /**
     * Tags the uninstall request, so onActivityResult reacts only to the result of that request.
     */
    int requestCode = 1;
    RxMagneto rxMagneto;
    /**
     * Written by showResult and true only when the result code is "0".
     */
    boolean updateAvailable = false;
    /**
     * Holds "launch", "update" or "uninstall". A click listener must set it before opening the
     * dialog; any other value leaves the dialog's text empty and makes its OK button do nothing.
     */
    String pendingAction="uninstall";

    /**
     * Closes the screen with no transition animation. The back key and the ad-dismissed callbacks
     * all end here.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds one confirmation dialog for the action in pendingAction. For example, with
     * "uninstall" the header is "Uninstall", the buttons read "Uninstall" and "Cancel", and OK
     * starts the system uninstall flow for packageName.
     */
    private void ConformActionDialog(final String packageName) {
        String header = "", message = "", btn1 = "", btn2 = "";
        final Dialog dialog = new Dialog(App_ApkInfo_Backup_Activity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);

        Button btnOk = dialog.findViewById(R.id.dialog_conform_btn_yes);

        Button btnCancel = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);

        // The text is chosen only here, when the dialog is built. The matches ignore case, so
        // "Update" would also pick this branch.
        if (pendingAction.equalsIgnoreCase("update"))
        {
            header="Update";
            message="This function redirect you to Google play-store page for update your app.\n\nAre you sure you want to open google play-store?";
            btn1="Continue";
            btn2="Cancel";
        }
        else
        {
            if (pendingAction.equalsIgnoreCase("uninstall"))
            {
                header="Uninstall";
                message="Are you sure you want to un-install this app?";
                btn1="Uninstall";
                btn2="Cancel";
            }
            else if (pendingAction.equalsIgnoreCase("launch"))
            {
                header="Open";
                message="Are you sure you want to open this app?";
                btn1="Open";
                btn2="Cancel";
            }
        }

        txtHeader.setText(header);
        txtMessage.setText(message);
        btnOk.setText(btn1);
        btnCancel.setText(btn2);
        // The handler reads pendingAction again at click time instead of using a copy taken when
        // the dialog was built.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            if (pendingAction.equalsIgnoreCase("update")) {
                // Opens the store listing with ACTION_VIEW, so any app that handles the URL can
                // take it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            } else {
                if (pendingAction.equalsIgnoreCase("uninstall")) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + packageName));
                    // EXTRA_RETURN_RESULT asks the uninstaller to report back, and
                    // startActivityForResult brings that report to onActivityResult under
                    // requestCode.
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    startActivityForResult(intent, requestCode);
                } else {
                    if (pendingAction.equalsIgnoreCase("launch")) {
                        try {
                            // getLaunchIntentForPackage returns null for a package without a
                            // launcher activity, which is told with a toast.
                            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                            if (intent != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, "Unable to open this app!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Copies each file in the list into the backup folder on a background task and reports the
     * outcome with a toast on completion. The name is the app name, "_", the version name and
     * ".apk", so app "Maps" at version "1.2" becomes "Maps_1.2.apk". A second backup of the same
     * name and version overwrites the first, because FileOutputStream truncates an existing file.
     */
    private void FileSaveBG(final List<B_Data_File> b_data_files) {
        new BackgroundTask(App_ApkInfo_Backup_Activity.this) {
            File file;
            // Once any copy throws, this stays true and the whole run is reported as failed, even
            // though the other files are still copied.
            boolean failed;

            @Override
            public void doInBackground() {
                for (int i = 0; b_data_files.size() > i; i++) {

                    String fileName = b_data_files.get(i).getApp_name() + "_" + b_data_files.get(i).getVersion_name() + ".apk";

                    // The folder is checked on every pass, but mkdirs only creates it the first
                    // time it is missing.
                    file = new File(B_Folder_Detail.BACKUP_FOLDER);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File backupFile = new File(file.getPath() + "/" + fileName);
                    // The APK is opened first, so one that can't be read leaves no file behind.
                    try (InputStream inStream = new FileInputStream(b_data_files.get(i).getFile())) {
                        backupFile.createNewFile();
                        try (OutputStream outStream = new FileOutputStream(backupFile)) {

                            // read returns -1 at end of stream, which ends the loop. Each pass
                            // writes only the bytes read, so a short last chunk such as 300 bytes
                            // is written as 300 bytes, not 1024.
                            byte[] buffer = new byte[1024];

                            int length;
                            //copy the file content in bytes
                            while ((length = inStream.read(buffer)) > 0) {

                                outStream.write(buffer, 0, length);

                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // file is assigned on every pass of the loop, so it is null only when the list was
                // empty; a copy that failed for any file shows the failure toast.
                if (file != null && !failed) {
                    Toast.makeText(App_ApkInfo_Backup_Activity.this, "App Backup Completed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(App_ApkInfo_Backup_Activity.this, "App backup failed", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Replaces any running list screen with a new instance and then closes this screen. It is
     * called after a confirmed uninstall.
     */
    private void HomeScreen() {
        if (InstalledSystemApps_Activity.ListOfAppsActivity_new != null) {
            InstalledSystemApps_Activity.ListOfAppsActivity_new.finish();
        }
        startActivity(new Intent(App_ApkInfo_Backup_Activity.this, InstalledSystemApps_Activity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the permission screen only when the package requested permissions. The ad flag is
     * cleared first, before that screen starts.
     */
    private void OpenCheckPermissionDetail() {

        if (permissions != null) {
            AdmobApplication.Permission_Ad_Show = false;
            startActivity(new Intent(App_ApkInfo_Backup_Activity.this, App_Pemission_Detail_Activity.class));
        } else {
            Toast.makeText(App_ApkInfo_Backup_Activity.this, "No Permission Available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the store version lookup into showResult codes. If installed "2.0" and result "2.0",
     * code "1" shows the up-to-date text. A result of "2.1" shows "Update Available : 2.1" with
     * code "0". "Varies with device" is shown as it is, a result of "99" gets the combined
     * message, and being offline gives code "2".
     */
    private void checkIsUpdateAvailable(String versionName, String packageName) {
        if (InternetConnection.isOnline(App_ApkInfo_Backup_Activity.this)) {
            new CheckUpdate_App("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en", new UrlResponce() {
                @Override
                public void onPreExecute() {}

                @Override
                public void onPostExecute(String result) {

                    if (versionName.equals(result)) {

                        showResult("Error", "1");

                    } else if (result.equals("Varies with device")) {
                        showResult(result, "0");
                    } else if (!result.equals("99")) {
                        showResult("Update Available : " + result, "0");
                    } else {
                        showResult("Update Available / Varies with device", "0");
                    }
                }
            }).execute();
        } else {
            showResult("Check Internet Connection", "2");
        }
    }

    /**
     * Gets the application object and asks it to load an interstitial through createFBWallAd. The
     * listener closes this screen when the ad is dismissed, and onBackPressed shows the ad later
     * through ShowFBLoadedAd.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp=((AdmobApplication) getApplication());
        InterstitialAdListener fbInterstitialListener=new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {}
            @Override
            public void onAdLoaded(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {}
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        AdmobApplication.admobApp.createFBWallAd(App_ApkInfo_Backup_Activity.this,fbInterstitialListener);
    }

    /**
     * Hands the two banner containers to the application object, which fills them with an already
     * loaded native ad.
     */
    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(App_ApkInfo_Backup_Activity.this,
                findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }

    /**
     * Same listener as loadFBInterstitial, but the load goes through createWallAd. Dismissing the
     * ad still closes this screen.
     */
    private void loadInterstitial() {
        AdmobApplication.admobApp=((AdmobApplication) getApplication());
        InterstitialAdListener fbInterstitialListener=new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {}
            @Override
            public void onAdLoaded(Ad ad) {

            }
            @Override
            public void onError(Ad ad, AdError adError) {}
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        AdmobApplication.admobApp.createWallAd(App_ApkInfo_Backup_Activity.this,fbInterstitialListener);
    }

    /**
     * Inflates a native ad template with no parent and passes it, along with the banner
     * containers, to the application object, which places it. Any exception is logged so that an
     * ad failure leaves the screen working.
     */
    private void loadNativeBanner() {
        try {
            NativeAdView nativeAdView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(App_ApkInfo_Backup_Activity.this,
                    findViewById(R.id.adnative_banner_view),
                    findViewById(R.id.adbanner_view),
                    nativeAdView,
                    findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container),
                    findViewById(R.id.adbanner_fb_view));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the header views from packageInfo and wires every row's click listener. The three
     * action rows differ only in the pendingAction value they set before opening the dialog. The
     * update check runs last, after the views it writes to have been found in onCreate.
     */
    @SuppressLint("NewApi")
    private void setValues() {
        final String appname = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        appNameView.setText(appname);
        Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        final String packageName = packageInfo.packageName;
        appIcon.setImageDrawable(icon);
        permissions = packageInfo.requestedPermissions;
        versionView.setText(String.format("Version:%s", packageInfo.versionName));
        openLayout.setOnClickListener(v -> {
            pendingAction = "launch";
            ConformActionDialog(packageName);
        });
        updateLayout.setOnClickListener(v -> {
            pendingAction = "update";
            ConformActionDialog(packageName);
        });
        uninstallLayout.setOnClickListener(v -> {
            pendingAction = "uninstall";
            ConformActionDialog(packageName);
        });
        // Backup reads the list held in AppHelp.selected_b_app_file at click time, not a copy
        // taken when the screen opened.
        backupLayout.setOnClickListener(v -> FileSaveBG(AppHelp.selected_b_app_file));
        // Uses AppHelp.selected_package_info, which is the object onCreate stored in packageInfo,
        // unless it was replaced after that.
        detailLayout.setOnClickListener(v -> showInstalledAppDetails(AppHelp.selected_package_info.packageName));
        findViewById(R.id.permission_rel).setOnClickListener(v -> OpenCheckPermissionDetail());
        checkIsUpdateAvailable(packageInfo.versionName, packageInfo.packageName);
    }

    /**
     * Asks for confirmation and then opens the system's settings page for the package given in
     * pname.
     */
    @SuppressLint("InlinedApi")
    private void showInstalledAppDetails(String pname) {
        final Dialog dialog = new Dialog(App_ApkInfo_Backup_Activity.this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);

        Button btnOk = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btnCancel = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txtHeader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txtMessage = dialog.findViewById(R.id.dialog_conform_txt_message);
        txtHeader.setText("Application Detail");
        txtMessage.setText("This function redirect you to system Application detail screen.\n\nAre you sure you want to open Appliction detail screen?");
        btnOk.setText("Continue");
        btnCancel.setText("Cancel");
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent();
            // The "package:" URI picks the app to show.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pname));
            startActivity(intent);
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Code "0" shows the text in the accent colour and enables the view. Code "1" ignores the
     * text, shows "App is Up to Date..." in grey and disables the view. Code "2" shows the text in
     * the progress colour. Any other code changes no view and leaves updateAvailable false.
     */
    private void showResult(String result, String resultCode) {
        try {
            updateAvailable = resultCode.equalsIgnoreCase("0");
            switch (resultCode) {
                case "0":
                    updateView.setText(result);
                    updateView.setTextColor(getResources().getColor(R.color.colorAccent));
                    updateView.setEnabled(true);
                    break;
                case "1":
                    updateView.setText("App is Up to Date...");
                    updateView.setTextColor(getResources().getColor(R.color.grey_hard));
                    updateView.setEnabled(false);
                    break;
                case "2":
                    updateView.setText(result);
                    updateView.setTextColor(getResources().getColor(R.color.progress_fill_color));
                    updateView.setEnabled(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the store check on a background task, with this activity as the context that
     * ForceUpdateAsync later casts to Activity.
     */
    public void forceUpdate(String currentVersion, String packageName) {
        new ForceUpdateAsync(currentVersion, packageName, App_ApkInfo_Backup_Activity.this).execute();
    }

    /**
     * Only the uninstall request is handled. RESULT_OK returns to a new list screen, while a
     * cancelled or failed uninstall is only logged and this screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                Log.e("TAG", "onActivityResult: user accepted the (un)install");
                HomeScreen();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("TAG", "onActivityResult: user canceled the (un)install");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }

    /**
     * When Show_G_Ad is set and the application object exists, a loaded interstitial is shown
     * first. Otherwise a loaded interstitial from the other ad SDK is shown. With neither loaded,
     * the screen closes at once. Each shown ad closes the screen through its own callback.
     */
    @Override
    public void onBackPressed() {
        if (AdmobApplication.Show_G_Ad) {
            if(AdmobApplication.admobApp!=null) {
                if (AdmobApplication.admobApp.isAdLoaded()) {
                    // The callback must be set before the ad is displayed, so that both dismissing
                    // the ad and a failure to show it lead to BackScreen.
                    AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            BackScreen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                            // Called when fullscreen content failed to show.
                            BackScreen();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            AdmobApplication.admobApp.mInterstitialAd = null;
                        }
                    });
                    AdmobApplication.admobApp.displayLoadedAd(App_ApkInfo_Backup_Activity.this);
                } else if (AdmobApplication.admobApp.isFBAdLoaded()) {
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                } else {
                    BackScreen();
                }
            }else {
                BackScreen();
            }
        }else {
            // With Show_G_Ad off, only the second SDK's interstitial is tried, and the null check
            // stops a crash when onResume has not yet set the application object.
            if (AdmobApplication.admobApp!=null && AdmobApplication.admobApp.isFBAdLoaded()) {
                AdmobApplication.admobApp.ShowFBLoadedAd();
            }else {
                BackScreen();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_system_apps_backup_apkinfo);
        // This is a static handle to the latest instance; each new instance overwrites it, and
        // onDestroy clears it.
        installed_apk_info_activity = this;
        try {
            // Without a selected package there is nothing to show, and the screen closes.
            if (AppHelp.selected_package_info != null) {
                packageInfo = AppHelp.selected_package_info;
            } else {
                finish();
                return;
            }
            // Initialised with this activity before the views are wired.
            rxMagneto = RxMagneto.getInstance();
            rxMagneto.initialize(App_ApkInfo_Backup_Activity.this);
            openLayout = findViewById(R.id.open_rel);
            updateLayout = findViewById(R.id.update_rel);
            uninstallLayout = findViewById(R.id.uninstall_rel);
            backupLayout = findViewById(R.id.target_backup);
            detailLayout = findViewById(R.id.detail_rel);
            appIcon = findViewById(R.id.icon_iv);
            appNameView = findViewById(R.id.appname_tv);
            versionView = findViewById(R.id.version_tv);
            openView = findViewById(R.id.open_tv);
            updateView = findViewById(R.id.update_tv);
            uninstallView = findViewById(R.id.uninstall_tv);
            // Must run after every findViewById above, because it writes to those views and wires
            // their listeners.
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the store page with Jsoup, selects one element and keeps its text in latestVersion.
     * The varargs are not read, and the empty JSONObject it returns carries nothing; onPostExecute
     * works only from the field.
     */
    public class ForceUpdateAsync extends AsyncTask<String, String, JSONObject> {

        private String latestVersion;
        private String currentVersion;
        private Context context;
        private String packageName;

        public ForceUpdateAsync(String currentVersion, String packageName, Context context) {
            this.currentVersion = currentVersion;
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Any IOException, or a page without the version element, leaves latestVersion null.
                latestVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + this.packageName + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(3) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // With no version found nothing happens. If current "1.0" and latest "1.1", the
            // case-insensitive compare differs, so a toast appears and the update label shows
            // "Update Available : 1.1".
            if (latestVersion != null) {
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    Toast.makeText(this.context, "update is available.", Toast.LENGTH_LONG).show();
                    // The label is updated only when the context is not the splash screen and is
                    // not finishing. The cast assumes the context is an Activity.
                    if (!(context instanceof Splash_Activity) && !((Activity) context).isFinishing()) {
                        App_ApkInfo_Backup_Activity.this.showResult("Update Available : " + this.latestVersion, "0");
                    }
                }
            }
            super.onPostExecute(jsonObject);
        }
    }

    @Override
    protected void onDestroy() {
        // The check stops an older instance being destroyed after a newer one from clearing the
        // newer reference.
        if (installed_apk_info_activity == this) {
            installed_apk_info_activity = null;
        }
        // The native banner cleanup has its own try, so if it throws, the two calls below still
        // run.
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        }catch (Exception e){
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
     * Runs on every resume, so ads load again each time the screen comes back. Online, the chosen
     * SDK's ads load and the other SDK's banner view is hidden. Offline, both banner views are
     * hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp=(AdmobApplication) getApplication();
        if (InternetConnection.isOnline(App_ApkInfo_Backup_Activity.this)) {
            if (AdmobApplication.Show_G_Ad) {
                try {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                    loadNativeBanner();
                    loadInterstitial();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                loadFBNative();
                loadFBInterstitial();
            }
        } else {
            AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
            AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
