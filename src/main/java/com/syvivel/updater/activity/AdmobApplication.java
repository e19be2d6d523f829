/*
 * Keeps one instance of itself in admobApp and sets up FastSave at start, then serves screens that
 * call its methods to load and show ads. Every format follows the same path: a Google request
 * first, and on load failure the matching Facebook request, with the container made visible on
 * load and gone on failure. Each format keeps one live ad object in an instance field, and each
 * loader destroys the previous object before it creates the next. Interstitials take two steps: a
 * create call starts loading, and a later isAdLoaded or isFBAdLoaded check comes before the
 * display call.
 */
package com.syvivel.updater.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.stepstone.apprating.AppRatingDialog;
import com.syvivel.updater.R;

/**
 * Application class: holds the ad configuration that Splash_Activity fetches, and loads and shows the
 * Google and Facebook ads of every screen. Nothing is loaded or shown once MyPurchase.IsPurchase().
 */
public class AdmobApplication extends Application {
    /**
     * Set in onCreate, so it is null until the application has started; static code such as
     * DbIgnoreExecutor reaches a Context through it.
     */
    public static AdmobApplication admobApp;
    public static GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    public static int current_layout = R.layout.activity_start_up;

    public static String purchased = "purchased";
    public static String p_running = "p_running";
    public static String Appinapp_product_code = "remove_ads";
    public static String App_Ad_Id_Link = "http://127.0.0.1:8080/ad_id.json";

    public static boolean Show_G_Ad = true;
    public static boolean Show_F_Ad = true;
    public static boolean Permission_Ad_Show = false;
    public static boolean SS_Store = false;
    public static long showtime = 0;

    /**
     * Ad unit and placement ids, read only when a request is built, so changing one affects only
     * later requests.
     */
    public static String adpub_id = "";
    public static String adapp_id = "";
    public static String adappopen_id = "";
    public static String adbanner_id = "";
    public static String adbanner_rect_id = "";
    public static String adinterstial_id = "";
    public static String adnativebanner_id = "";
    public static String adfbbanner_id = "";
    public static String adfbinterstial_id = "";
    public static String adfbnative_id = "";
    public static String adfbnative_banner_id = "";
    public static String adfbrectangle_banner_id = "";

    /**
     * Set only by a successful Google load and cleared by a failed one; showing the ad does not
     * clear it.
     */
    public InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private AdView bannerAdView;
    private com.facebook.ads.AdView fbBannerAdView;
    private NativeAd nativeAd;
    private NativeBannerAd fbNativeBannerAd;

    @Override
    public void onCreate() {
        super.onCreate();
        admobApp = this;
        // Runs before any activity starts, so FastSave is ready for every screen that reads it.
        FastSave.init(this);
    }

    public void HideAd(View view) {
        view.setVisibility(View.GONE);
    }

    public boolean isAdLoaded() {
        // Turns false after a purchase even while an ad is held, so no display call shows an ad
        // once the user has paid.
        return mInterstitialAd != null && !MyPurchase.IsPurchase();
    }

    public void displayLoadedAd(Activity activity) {
        // Shows nothing if no ad has arrived yet, so a call made too soon after createWallAd is
        // silently skipped.
        if (isAdLoaded())
            mInterstitialAd.show(activity);
    }

    /**
     * Google interstitial; when it does not load, the Facebook one is requested with the given listener.
     */
    public void createWallAd(Activity activity, InterstitialAdListener fbListener) {
        // Reports NO_FILL through the listener instead of loading, so a caller waiting on the
        // listener carries on as if no ad came.
        if (MyPurchase.IsPurchase()) {
            fbListener.onError(null, AdError.NO_FILL);
            return;
        }
        InterstitialAd.load(activity, adinterstial_id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Clearing the slot makes isAdLoaded false, and the Facebook ad is tried with the
                // same listener; that listener hears only the Facebook load, never the Google one.
                mInterstitialAd = null;
                createFBWallAd(activity, fbListener);
            }
        });
    }

    public void createFBWallAd(Activity activity, InterstitialAdListener listener) {
        if (MyPurchase.IsPurchase()) {
            listener.onError(null, AdError.NO_FILL);
            return;
        }
        // Only one Facebook interstitial is kept; the old one is destroyed before the field is
        // replaced, since nothing else would release it.
        FBInterstitialDestroy();
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(activity, adfbinterstial_id);
        fbInterstitialAd.setAdListener(listener);
        fbInterstitialAd.loadAd();
    }

    public boolean isFBAdLoaded() {
        // Needs the object, the SDK's own loaded flag and no purchase, so a destroyed or
        // still-loading ad is never shown.
        return fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !MyPurchase.IsPurchase();
    }

    public void ShowFBLoadedAd() {
        if (isFBAdLoaded())
            fbInterstitialAd.show();
    }

    public void FBInterstitialDestroy() {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
    }

    public void displayBannerLoadedAd(Activity activity, RelativeLayout adContainer, RelativeLayout fbContainer,
                                      LinearLayout fbBannerContainer) {
        // Example: when the Google banner fails, adContainer is hidden and a 50-dp-tall Facebook
        // banner goes into fbBannerContainer, while fbContainer shows or hides by that banner's
        // result.
        loadBanner(activity, AdSize.BANNER, adbanner_id, adContainer,
                () -> displayFBBannerLoadedAd(activity, fbContainer, fbBannerContainer));
    }

    public void displayRectBannerLoadedAd(Activity activity, RelativeLayout adContainer, RelativeLayout fbContainer,
                                          LinearLayout fbBannerContainer) {
        loadBanner(activity, AdSize.MEDIUM_RECTANGLE, adbanner_rect_id, adContainer,
                () -> displayFB_MED_BannerLoadedAd(activity, fbContainer, fbBannerContainer));
    }

    /**
     * Shared by both Google banner sizes; onFailed runs the matching Facebook request only after
     * adContainer has been hidden.
     */
    private void loadBanner(Activity activity, AdSize adSize, String adUnitId, RelativeLayout adContainer,
                            Runnable onFailed) {
        if (MyPurchase.IsPurchase()) {
            HideAd(adContainer);
            return;
        }
        // The field holds one banner, so the previous one is destroyed here or it would never be
        // released.
        BannerDestroy();
        bannerAdView = new AdView(activity);
        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is made visible only once an ad has arrived.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                HideAd(adContainer);
                onFailed.run();
            }
        });
        // Clearing first leaves exactly one banner view in the container when a screen calls this
        // again.
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd(new AdRequest.Builder().build());
    }

    public void displayFBBannerLoadedAd(Activity activity, RelativeLayout fbContainer, LinearLayout fbBannerContainer) {
        loadFBBanner(activity, com.facebook.ads.AdSize.BANNER_HEIGHT_50, adfbbanner_id, fbContainer, fbBannerContainer);
    }

    public void displayFB_MED_BannerLoadedAd(Activity activity, RelativeLayout fbContainer, LinearLayout fbBannerContainer) {
        loadFBBanner(activity, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250, adfbrectangle_banner_id, fbContainer,
                fbBannerContainer);
    }

    private void loadFBBanner(Activity activity, com.facebook.ads.AdSize adSize, String placementId,
                              RelativeLayout fbContainer, LinearLayout fbBannerContainer) {
        if (MyPurchase.IsPurchase()) {
            HideAd(fbContainer);
            return;
        }
        FBBannerDestroy();
        fbBannerAdView = new com.facebook.ads.AdView(activity, placementId, adSize);
        // Visibility is set on fbContainer while the ad view sits in fbBannerContainer, so the
        // outer view is the one shown or hidden.
        fbBannerAdView.setAdListener(new ContainerAdListener(fbContainer));
        fbBannerContainer.removeAllViews();
        fbBannerContainer.addView(fbBannerAdView);
        fbBannerAdView.loadAd();
    }

    /**
     * Google native ad into adFrame; when it does not load, adContainer is hidden and the Facebook native
     * banner is requested instead.
     */
    public void displayNativeBannerLoadedAd(Activity activity, FrameLayout adFrame, RelativeLayout adContainer,
                                            NativeAdView adView, RelativeLayout fbView, NativeAdLayout nativeAdLayout,
                                            RelativeLayout fbContainer) {
        // Both the Google and the Facebook containers are hidden, since neither will be filled.
        if (MyPurchase.IsPurchase()) {
            HideAd(adContainer);
            HideAd(fbContainer);
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, adnativebanner_id)
                .forNativeAd(loadedAd -> {
                    // Releases the native ad shown before and keeps the new one, so a later
                    // NativeBannerDestroy can release it.
                    NativeBannerDestroy();
                    nativeAd = loadedAd;
                    adView.setNativeAd(loadedAd);
                    adFrame.removeAllViews();
                    adFrame.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    // fbView is hidden so that only the Google ad shows.
                    HideAd(fbView);
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        HideAd(adContainer);
                        // Failure hides the Google container and falls back to Facebook; fbView is
                        // not touched here.
                        displayFBNativeLoadedAd(activity, nativeAdLayout, fbContainer);
                    }
                })
                .build();
        // The request is asynchronous; the callbacks above run later, and adLoader itself is not
        // kept.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void displayFBNativeLoadedAd(Activity activity, NativeAdLayout nativeAdLayout, RelativeLayout fbContainer) {
        if (MyPurchase.IsPurchase()) {
            HideAd(fbContainer);
            return;
        }
        FBNativeDestroy();
        fbNativeBannerAd = new NativeBannerAd(activity, adfbnative_banner_id);
        // Only fbContainer's visibility follows the load result, through ContainerAdListener.
        fbNativeBannerAd.setAdListener(new ContainerAdListener(fbContainer));
        fbNativeBannerAd.loadAd();
    }

    /**
     * Pause and resume act only on the Google banner and do nothing while none is held.
     */
    public void BannerPause() {
        if (bannerAdView != null)
            bannerAdView.pause();
    }

    public void BannerResume() {
        if (bannerAdView != null)
            bannerAdView.resume();
    }

    /**
     * Each destroy method releases the held ad and nulls its field, so a second call does nothing.
     */
    public void BannerDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    public void FBBannerDestroy() {
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
            fbBannerAdView = null;
        }
    }

    public void NativeBannerDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void FBNativeDestroy() {
        if (fbNativeBannerAd != null) {
            fbNativeBannerAd.destroy();
            fbNativeBannerAd = null;
        }
    }

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public void RateApp(Activity activity) {
        try {
            // Both links take the package name from this application, so they point at the id the
            // app is installed under.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Rating dialog; its buttons call the activity's RatingDialogListener, so the activity must implement it.
     */
    public void Rate_App_showDialog(Activity activity) {
        // The dialog opens with five stars already selected.
        new AppRatingDialog.Builder()
                .setTitle("Rate this app")
                .setDefaultRating(5)
                .setPositiveButtonText("Submit")
                .setNegativeButtonText("Cancel")
                .setNeutralButtonText("Later")
                .create(activity)
                .show();
    }

    /**
     * Shows the Facebook ad's container when the ad loads and hides it when it does not.
     */
    private static class ContainerAdListener implements AdListener {
        private final View container;

        ContainerAdListener(View container) {
            this.container = container;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            container.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            container.setVisibility(View.VISIBLE);
        }

        /**
         * Clicks and impressions leave the container as it is.
         */
        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
