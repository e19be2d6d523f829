/*
 * Shows the app monitor settings: two switches stored through PreferenceManager and a row that
 * opens IgnoreActivity, with any real change reported to the caller as result code 1. Alongside
 * this it drives ads through the shared static AdmobApplication.admobApp. When online, onResume
 * picks Google ads or com.facebook.ads ads by AdmobApplication.Show_G_Ad. onBackPressed shows a
 * loaded interstitial before leaving, and onDestroy releases the ad objects. Leaving goes through
 * BackScreen, either directly or from an ad's dismissal callback.
 */
package com.syvivel.updater.appmonitor.App_Mo_ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.activity.AdmobApplication;
import com.syvivel.updater.appmonitor.App_Mo_util.PreferenceManager;
import com.syvivel.updater.classes.InternetConnection;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; systemAppsSwitch mirrors "hide_system_apps" and uninstallAppsSwitch
     * mirrors "hide_uninstall_apps".
     */
    Switch systemAppsSwitch;
    Switch uninstallAppsSwitch;

    /**
     * Finishes with a zero transition pair, so the screen closes without an exit animation; it is
     * called both directly and from ad dismissal callbacks.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void loadFBInterstitial() {
        // Refreshes the static reference from the Application before use, because onBackPressed
        // and onDestroy later read the same field.
        AdmobApplication.admobApp = ((AdmobApplication) getApplication());
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Only dismissal finishes the screen; errors, loads, clicks and impressions are
                // ignored, so a failed ad does not close it.
                BackScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        AdmobApplication.admobApp.createFBWallAd(SettingsActivity.this, interstitialAdListener);
    }

    /**
     * Unlike the interstitial loaders, this does not reassign admobApp, so it depends on onResume
     * having set it first.
     */
    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(SettingsActivity.this, findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }

    private void loadInterstitial() {
        AdmobApplication.admobApp = ((AdmobApplication) getApplication());
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        AdmobApplication.admobApp.createWallAd(SettingsActivity.this, interstitialAdListener);
    }

    private void loadNativeBanner() {
        try {
            // The unified native layout is inflated without a parent and handed over for the
            // loaded ad to fill; any exception is only logged, and the screen stays usable without
            // the banner.
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(SettingsActivity.this, findViewById(R.id.adnative_banner_view),
                    findViewById(R.id.adbanner_view), adView, findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void restoreStatus() {
        // Reads the same keys the switch listeners write, so the switches show the stored state.
        systemAppsSwitch.setChecked(PreferenceManager.getInstance().getSystemSettings("hide_system_apps"));
        uninstallAppsSwitch.setChecked(PreferenceManager.getInstance().getUninstallSettings("hide_uninstall_apps"));
    }

    @Override
    public void onBackPressed() {
        // With Show_G_Ad set, a loaded Google interstitial is tried first, then one from the
        // com.facebook.ads side; without it, only the latter is tried. When admobApp is null or
        // nothing is loaded, control falls through to BackScreen.
        if (AdmobApplication.Show_G_Ad){
            if(AdmobApplication.admobApp != null) {
                if (AdmobApplication.admobApp.isAdLoaded() ) {
                    // The callback is attached before showing, so that both dismissal and a
                    // failure to show finish the screen; returning here keeps the activity open
                    // until one of them fires.
                    AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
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
                                    // Drops the shared interstitial reference as soon as the ad is
                                    // on screen.
                                    AdmobApplication.admobApp.mInterstitialAd = null;
                                }
                            });
                    AdmobApplication.admobApp.displayLoadedAd(SettingsActivity.this);
                    return;
                }else if (AdmobApplication.admobApp.isFBAdLoaded() ) {
                    // Returns without finishing, so the screen stays open until another path calls
                    // BackScreen.
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                    return;
                }
            }
        }else {
            if (AdmobApplication.admobApp != null) {
                if (AdmobApplication.admobApp.isFBAdLoaded() ) {
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                    return;
                }
            }
        }
        BackScreen();

    }

    /**
     * A change to the ignore list is passed on, so the usage list reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 is forwarded; any other result from IgnoreActivity leaves this activity's
        // result as it was, so a 1 set earlier by a switch still stands.
        if (resultCode == 1) {
            setResult(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the title and up
        // arrow are set only if one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings);
        }

        systemAppsSwitch = findViewById(R.id.switch_system_apps);
        systemAppsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Writes and reports only on a real change; setResult(1) is never undone here, so
            // switching on and then back off still returns 1 to the caller.
            if (PreferenceManager.getInstance().getSystemSettings("hide_system_apps") != isChecked) {
                PreferenceManager.getInstance().putBoolean("hide_system_apps", isChecked);
                setResult(1);
            }
        });
        // Tapping the whole row toggles the switch through performClick, which fires the same
        // change listener.
        findViewById(R.id.group_system).setOnClickListener(v -> systemAppsSwitch.performClick());

        uninstallAppsSwitch = findViewById(R.id.switch_uninstall_appps);
        uninstallAppsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (PreferenceManager.getInstance().getUninstallSettings("hide_uninstall_apps") != isChecked) {
                PreferenceManager.getInstance().putBoolean("hide_uninstall_apps", isChecked);
                setResult(1);
            }
        });
        findViewById(R.id.group_uninstall).setOnClickListener(v -> uninstallAppsSwitch.performClick());

        findViewById(R.id.group_ignore).setOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, IgnoreActivity.class);
            // Uses request code 1 here; onActivityResult checks only the result code.
            startActivityForResult(intent, 1);
        });

        // Runs after the listeners are attached, so setChecked does fire them, but each sees the
        // stored value equal to isChecked and neither writes nor sets a result.
        restoreStatus();
    }



    @Override
    protected void onDestroy() {
        // Each release has its own try, so a failure in NativeBannerDestroy does not skip the FB
        // releases, and super.onDestroy runs in every case.
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }try {
            AdmobApplication.admobApp.FBNativeDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Set first because loadNativeBanner and loadFBNative use admobApp without assigning
            // it.
            AdmobApplication.admobApp = ((AdmobApplication) getApplication());
            // When online with Show_G_Ad, adbanner_fb_view is hidden and the Google ads load;
            // otherwise adbanner_view is hidden and the FB pair loads. When offline, both
            // containers are hidden and nothing is requested.
            if(InternetConnection.isOnline(SettingsActivity.this)) {
                if (AdmobApplication.Show_G_Ad) {
                    try {
                        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                        loadNativeBanner();
                        loadInterstitial();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                    loadFBInterstitial();
                }
            }else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
