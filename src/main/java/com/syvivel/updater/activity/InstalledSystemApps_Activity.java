/*
 * Lists the device's installed packages in two tabs, split by the system flag, and sends taps on
 * three layout blocks, or the back key, through an interstitial ad before moving on. onCreate
 * builds the view, reads the package list and starts a scan that turns each PackageInfo into an
 * AllMySoftwareClass record. When the scan ends, message 0 on data_handler copies the records into
 * the lists the tabs read and shows the user apps. Navigation stores a target code in nextScreen,
 * then Show_init_ad either shows a loaded ad, whose dismissal calls BackScreen, or calls
 * BackScreen at once. onResume loads a new ad each time the activity resumes while online.
 */
package com.syvivel.updater.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.syvivel.updater.R;
import com.syvivel.updater.adapter.InstalledAppsAdsAdapter;
import com.syvivel.updater.classes.AllMySoftwareClass;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.InternetConnection;
import com.jem.fliptabs.FlipTab;

import java.util.ArrayList;
import java.util.List;

public class InstalledSystemApps_Activity extends AppCompatActivity {

    /**
     * Set to this instance in SetView, so code holding only the class can reach the running
     * activity.
     */
    public static Activity ListOfAppsActivity_new;
    Context context;
    FlipTab flipTab;
    PackageManager packageManager;
    /**
     * Read once in SetView, before the scan starts, because the scan iterates this list and does
     * not fetch it itself.
     */
    List<PackageInfo> installedPackages;
    /**
     * Each *Packages list holds the raw PackageInfo of every record, in the same order as the
     * matching *AppInfos list.
     */
    List<PackageInfo> userPackages = new ArrayList<>();
    /**
     * The scan fills the *AppInfos lists on its own thread; the UI thread copies them into the
     * *AppList lists that the tabs show, once the scan is done.
     */
    ArrayList<Object> userAppInfos = new ArrayList<>();
    ArrayList<Object> userAppList = new ArrayList<>();
    List<PackageInfo> systemPackages = new ArrayList<>();
    ArrayList<Object> systemAppInfos = new ArrayList<>();
    ArrayList<Object> systemAppList = new ArrayList<>();
    RelativeLayout scanAnimLayout, updateCheckLayout, phoneInfoLayout, backupLayout;
    /**
     * Fields reused by the scan, but each loop pass assigns a new object, so every list entry is a
     * distinct record.
     */
    AllMySoftwareClass userApp, systemApp;
    RecyclerView appsRecyclerView;
    /**
     * Replaced, not updated, on each tab switch, so the RecyclerView always shows a fresh adapter
     * over one of the two lists.
     */
    RecyclerView.Adapter<?> appsAdapter;
    /**
     * Target for BackScreen: 0 closes this screen, 1 opens the update checker, 2 the backup
     * screen, 3 the phone info screen; any other value does nothing.
     */
    int nextScreen;

    @SuppressLint("HandlerLeak")
    private final Handler data_handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Takes over the lists the scan built, on this thread, and fills the list with user
                // apps, matching the left tab. An empty list leaves the adapter unset.
                case 0:
                    try {
                        userAppList.clear();
                        userAppList.addAll(userAppInfos);
                        systemAppList.clear();
                        systemAppList.addAll(systemAppInfos);
                        if (userAppList.size() > 0) {
                            appsAdapter = new InstalledAppsAdsAdapter(context, userAppList);
                            appsRecyclerView.setAdapter(appsAdapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Only hides the scan animation; the lists are left alone.
                case 99:
                    dismissProgressBar();
                    break;
            }
        }
    };

    /**
     * Runs only after the ad step ends, from an ad callback or directly from Show_init_ad when no
     * ad is shown.
     */
    private void BackScreen() {
        Intent intent;
        switch (nextScreen) {
            // Only code 0 closes this activity; codes 1 to 3 start a new screen and leave this one
            // on the back stack.
            case 0:
                finish();
                break;
            case 1:
                intent = new Intent(InstalledSystemApps_Activity.this, App_Update_Checker_New_Activity.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(InstalledSystemApps_Activity.this, Phone_Software_Detail_Activity.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(InstalledSystemApps_Activity.this, MyApp_Backup_Activity.class);
                startActivity(intent);
                break;
            // Returns before overridePendingTransition, so an unknown code neither moves nor
            // changes any animation.
            default:
                return;
        }
        // Zero for both resources turns off the enter and exit animation of the finish or the new
        // screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Shows the scan animation first; onPostExecute hides it again when the task ends, whether the
     * scan succeeded or not.
     */
    private void GetDataInBackground() {
        showProgressBar();
        // Runs the scan through BackgroundTask and hands the results back with a message, since
        // the record lists are shared with the handler.
        new BackgroundTask(InstalledSystemApps_Activity.this) {
            @Override
            public void doInBackground() {
                try {
                    //system Apps
                    systemPackages.clear();
                    systemAppInfos.clear();

                    //user Apps
                    userPackages.clear();
                    userAppInfos.clear();

                    // The clears above empty the lists first, so running the scan again rebuilds
                    // them rather than adding duplicates.
                    for (PackageInfo pkginfo : installedPackages) {

                        // Both branches build the same record; only the target lists differ,
                        // chosen by the FLAG_SYSTEM test in isSystemPackage.
                        if (isSystemPackage(pkginfo)) {
                            String appname = packageManager.getApplicationLabel(pkginfo.applicationInfo).toString();
                            String packagename = pkginfo.packageName;
                            String version = "";
                            // A package that cannot be looked up again keeps an empty version
                            // string instead of stopping the scan.
                            try {
                                version = context.getPackageManager().getPackageInfo(packagename, 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            // Both times are millisecond timestamps from PackageInfo, turned into
                            // display text by AppHelp.setDateFormat.
                            String installtime = AppHelp.setDateFormat(pkginfo.firstInstallTime);
                            String lastupdatetime = AppHelp.setDateFormat(pkginfo.lastUpdateTime);

                            systemApp = new AllMySoftwareClass();

                            systemApp.app_name = appname.trim();
                            systemApp.app_package = packagename.trim();
                            systemApp.app_version = version;
                            systemApp.install_time = installtime.trim();
                            systemApp.last_update_time = lastupdatetime.trim();
                            systemApp.packageInfo = pkginfo;

                            systemAppInfos.add(systemApp);
                            systemPackages.add(pkginfo);
                        } else {
                            String appname = packageManager.getApplicationLabel(pkginfo.applicationInfo).toString();
                            String packagename = pkginfo.packageName;
                            String version = "";
                            try {
                                version = context.getPackageManager().getPackageInfo(packagename, 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            String installtime = AppHelp.setDateFormat(pkginfo.firstInstallTime);
                            String lastupdatetime = AppHelp.setDateFormat(pkginfo.lastUpdateTime);

                            userApp = new AllMySoftwareClass();
                            userApp.app_name = appname.trim();
                            userApp.app_package = packagename.trim();
                            userApp.app_version = version;
                            userApp.install_time = installtime.trim();
                            userApp.last_update_time = lastupdatetime.trim();
                            userApp.packageInfo = pkginfo;

                            userAppInfos.add(userApp);
                            userPackages.add(pkginfo);
                        }

                    }

                    // Sent only after the whole loop; if any package throws, the outer catch skips
                    // this message and the tabs keep their previous lists.
                    data_handler.sendMessage(data_handler.obtainMessage(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPostExecute() {
                // Hides the scan animation; it runs even when the scan failed and message 0 was
                // never sent.
                dismissProgressBar();
            }
        }.execute();
    }

    private void SetView() {
        try {
            setContentView(R.layout.activity_install_system_apps);

            // The view must be set before any findViewById call, or every lookup below returns
            // null.
            ListOfAppsActivity_new = this;
            flipTab = findViewById(R.id.flip_tab);
            flipTab.setLeftTabText("Installed Apps");
            flipTab.setRightTabText("System Apps");

            // Assigned before packageManager, which is read from it on the next lines.
            context = InstalledSystemApps_Activity.this;
            scanAnimLayout = findViewById(R.id.rel_scan_anim);
            backupLayout = findViewById(R.id.rel_app_back_up);
            updateCheckLayout = findViewById(R.id.rel_update_check);
            phoneInfoLayout = findViewById(R.id.rel_phone_info);

            updateCheckLayout.setOnClickListener(view -> {
                nextScreen = 1;
                Show_init_ad();
            });
            phoneInfoLayout.setOnClickListener(view -> {
                nextScreen = 3;
                Show_init_ad();
            });
            backupLayout.setOnClickListener(view -> {
                nextScreen = 2;
                Show_init_ad();
            });

            packageManager = context.getPackageManager();
            // GET_PERMISSIONS makes each PackageInfo carry its permission data as well as the
            // basic fields.
            installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

            appsRecyclerView = findViewById(R.id.apps_recyclerview_ins);
            // The layout manager is set before the scan starts, so the adapter that message 0
            // attaches can lay out rows at once.
            appsRecyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            appsRecyclerView.setLayoutManager(mLayoutManager);

            // Started after installedPackages and the RecyclerView are ready, since the scan and
            // its handler message use both.
            GetDataInBackground();

            // Registered after the scan starts; a tab picked before message 0 arrives sees empty
            // lists and changes nothing.
            flipTab.setTabSelectedListener(new FlipTab.TabSelectedListener() {
                @Override
                public void onTabSelected(boolean isLeftTab, @NonNull String text) {

                    // An empty list keeps whatever adapter was shown, so switching to an empty tab
                    // leaves the other tab's rows visible.
                    if (isLeftTab) {
                        if (userAppList.size() > 0) {
                            appsAdapter = new InstalledAppsAdsAdapter(context, userAppList);
                            appsRecyclerView.setAdapter(appsAdapter);
                        }

                    } else {
                        if (systemAppList.size() > 0) {
                            appsAdapter = new InstalledAppsAdsAdapter(context, systemAppList);
                            appsRecyclerView.setAdapter(appsAdapter);
                        }
                    }


                }

                @Override
                public void onTabReselected(boolean isLeftTab, @NonNull String text) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Every path ends in BackScreen, either now or later from an ad listener, so nextScreen must
     * be set before this call.
     */
    private void Show_init_ad() {
        // Show_G_Ad picks which kind of ad is tried first; with it off, only the Facebook ad is
        // checked.
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null) {
                if (AdmobApplication.admobApp.isAdLoaded()) {
                    // The callback is set before display so both dismissal and a failure to show
                    // still move on through BackScreen.
                    AdmobApplication.admobApp.mInterstitialAd
                            .setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.

                                            BackScreen();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(
                                                @NonNull AdError adError) {

                                            BackScreen();

                                            // Called when fullscreen content failed to show.
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            // Make sure to set your reference to
                                            // null so you don't show
                                            // it a second time.
                                            AdmobApplication.admobApp.mInterstitialAd = null;
                                        }
                                    });

                    AdmobApplication.admobApp.displayLoadedAd(InstalledSystemApps_Activity.this);
                } else if (AdmobApplication.admobApp.isFBAdLoaded()) {
                    AdmobApplication.admobApp.ShowFBLoadedAd();

                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        } else {
            // admobApp is assigned in onResume and the load methods, so the null check covers a
            // tap before any of them ran.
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

    /**
     * Tests one bit of the flags: flags with FLAG_SYSTEM set give true and the package goes to the
     * System Apps tab; flags of 0 give false and it goes to Installed Apps.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Assigns admobApp before use, so the null checks in Show_init_ad pass after any resume.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // This dismissal is how a shown Facebook ad hands control back to BackScreen.
                BackScreen();

                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // The listener goes with the ad request, so its callbacks call BackScreen on this
        // activity.
        AdmobApplication.admobApp.createFBWallAd(this, adListener);
    }

    /**
     * Same listener as loadFBInterstitial, but passed to createWallAd; onResume chooses this one
     * when Show_G_Ad is set.
     */
    private void loadInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();

                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Called on each resume while online, so returning from a started screen requests another
        // ad.
        AdmobApplication.admobApp.createWallAd(this, adListener);

    }

    /**
     * Paired with showProgressBar; both toggle only scanAnimLayout and leave the list alone.
     */
    @SuppressWarnings("deprecation")
    public void dismissProgressBar() {
        scanAnimLayout.setVisibility(View.GONE);
    }

    /**
     * The back key does not close the screen at once: code 0 reaches finish only after the ad
     * step.
     */
    @Override
    public void onBackPressed() {
        nextScreen = 0;
        Show_init_ad();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();

    }

    /**
     * Releases the Facebook ad before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        try {

            // The catch keeps a failure here, such as a missing admobApp, from skipping
            // super.onDestroy.
            AdmobApplication.admobApp.FBInterstitialDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Runs after onCreate and on each return to this screen, so the ad is requested again every
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            // Offline, no ad is loaded, and Show_init_ad then moves on at once unless an earlier
            // ad is still loaded.
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    try {
                        loadInterstitial();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadFBInterstitial();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when the scan starts; dismissProgressBar undoes it from onPostExecute or from message
     * 99.
     */
    public void showProgressBar() {
        scanAnimLayout.setVisibility(View.VISIBLE);
    }

}
