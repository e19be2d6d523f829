/*
 * Shows one installed app's label, icon and requested permission names, taking the package from
 * the shared AppHelp.selected_package_info, which must be set before launch; if it is null the
 * screen finishes at once. onResume picks one of two ad paths by AdmobApplication.Show_G_Ad when
 * online, hiding the other path's banner view, or hides both banners when offline. Leaving goes
 * through onBackPressed, which may first show a loaded interstitial; its dismiss callbacks then
 * call BackScreen to close. onDestroy releases the native and interstitial ads held by the shared
 * application object.
 */
package com.syvivel.updater.activity;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.InternetConnection;

public class App_Pemission_Detail_Activity extends AppCompatActivity {
    /**
     * permissionDetailView is looked up inside setValues rather than onCreate, so it stays null
     * until setValues has run.
     */
    TextView appNameView,  versionView , permissionDetailView;
    ImageView iconView;
    PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_detail);
        // Installs a VM policy built with no detections enabled, replacing whatever VM-wide
        // StrictMode checks the process had.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Any exception from lookup or setValues is only printed, which can leave the screen
        // partly filled instead of crashing it.
        try {
            // With no selected package there is nothing to show, and the screen closes.
            if (AppHelp.selected_package_info != null)
                packageInfo = AppHelp.selected_package_info;
            else {
                finish();
                return;
            }
            iconView = findViewById(R.id.icon_iv);
            appNameView = findViewById(R.id.appname_tv);
            versionView = findViewById(R.id.version_tv);
            // setValues reads packageInfo and the three views, so it must come after they are
            // assigned above.
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the static application reference on every resume because onBackPressed,
            // onDestroy and the ad loaders all read it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();

            if (InternetConnection.isOnline(this)) {
                // Google path: the Facebook banner view is hidden and a Google native banner plus
                // an interstitial are loaded; the other path does the reverse.
                if(AdmobApplication.Show_G_Ad) {
                    try {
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
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadNativeBanner() {
        try {
            // The native layout is inflated with no parent; the application object fills it and
            // places it in one of the containers passed next.
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this,findViewById(R.id.adnative_banner_view),findViewById(R.id.adbanner_view),adView, findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this,findViewById(R.id.native_banner_ad_container),  findViewById(R.id.adbanner_fb_view));
    }
    /**
     * Prepares the Facebook interstitial that onBackPressed may show; only the dismiss callback
     * acts, closing this screen once the ad is closed.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener adListener =new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                BackScreen();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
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
        AdmobApplication.admobApp.createFBWallAd(this, adListener);
    }

    /**
     * Appends each name followed by ",\n\n", the last one included; for example
     * {"android.permission.CAMERA", "android.permission.INTERNET"} gives
     * "android.permission.CAMERA,\n\nandroid.permission.INTERNET,\n\n", and an empty array gives
     * "".
     */
    private String getPermissions(String[] permissions) {
        StringBuilder value = new StringBuilder();

        for (String permissionName : permissions) {
            value.append(permissionName);
            value.append(",\n\n");
        }
        return value.toString();
    }

    private void setValues() {

        String appName = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        appNameView.setText(appName);
        Drawable drawable = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        iconView.setImageDrawable(drawable);
        versionView.setText("Showing permissions of this app");
        // requestedPermissions is null when the package requests none or was fetched without
        // GET_PERMISSIONS; the view then shows "-".
        String[] mPermissionList = packageInfo.requestedPermissions;
        permissionDetailView = findViewById(R.id.permission_detail_tv);
        String value = "-";
        if (mPermissionList != null) {
            value = getPermissions(mPermissionList);
        }
        permissionDetailView.setText(value);
    }

    /**
     * Finishing with overridePendingTransition(0, 0) closes the screen with no exit animation;
     * every back path ends here, directly or from an ad callback.
     */
    private void BackScreen(){
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * super is never called, so the screen closes only through BackScreen: right away when ads are
     * off, the application is null or no ad is loaded, or after a shown ad is dismissed or fails
     * to show.
     */
    @Override
    public void onBackPressed() {
        if(AdmobApplication.Permission_Ad_Show) {
            if (AdmobApplication.Show_G_Ad) {
                if (AdmobApplication.admobApp != null) {
                    if (AdmobApplication.admobApp.isAdLoaded()) {
                        // The callback is set before displayLoadedAd so that dismissal or a failed
                        // show still closes the screen; once shown, the shared mInterstitialAd is
                        // cleared.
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
                                AdmobApplication.admobApp.mInterstitialAd = null;
                            }
                        });
                        AdmobApplication.admobApp.displayLoadedAd(this);
                    } else {
                        // On the Google path a loaded Facebook interstitial is the fallback; its
                        // listener's dismiss callback closes the screen.
                        if (AdmobApplication.admobApp.isFBAdLoaded()) {
                            AdmobApplication.admobApp.ShowFBLoadedAd();
                        } else {
                            BackScreen();
                        }
                    }
                } else {
                    BackScreen();
                }
            } else {
                if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded()) {
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                } else {
                    BackScreen();
                }
            }
        }else{
            BackScreen();
        }
    }

    /**
     * Same listener as the Facebook version, but handed to createWallAd for the Google path;
     * dismissal likewise calls BackScreen.
     */
    private void loadInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener adListener =new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                BackScreen();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        AdmobApplication.admobApp.createWallAd(this,adListener);
    }

    /**
     * The native banner is released in its own try so a failure there does not skip the Facebook
     * teardown; a failure in FBNativeDestroy does skip FBInterstitialDestroy.
     */
    @Override
    protected void onDestroy() {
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
}
