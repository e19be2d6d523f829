/*
 * Runs the launch screen, which gathers ad consent, downloads the ad settings and then moves on to
 * StartUpActivity, showing one full-screen ad on the way if it can. onCreate starts the consent
 * check, and every consent outcome ends in ShowView. ShowView fetches a JSON config with Volley
 * and reports through data_handler. The handler then either moves on after a delay or starts an ad
 * load, Google app-open when Show_G_Ad is set, else a Facebook interstitial. The waitingForAd flag
 * and the timed callbacks on delayHandler decide which path navigates, so only one of them starts
 * the next screen.
 */
package com.syvivel.updater.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.syvivel.updater.R;
import com.syvivel.updater.classes.InternetConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash_Activity extends AppCompatActivity {
    /**
     * Assigned from getApplication in ShowView and LoadFBAd, and used by the Facebook ad path and
     * by onDestroy.
     */
    public static AdmobApplication admobApp;
    /**
     * Set in ShowView and cleared in onBackPressed and onDestroy.
     */
    static Activity currentActivity;
    RequestQueue requestQueue;

    /**
     * True while an ad load is pending. goToAppMain clears it, so any later timeout or ad callback
     * finds it false and does nothing. For example, if the Google ad loads at 4 s, the 15 s
     * timeout from goToMainwithad still fires but skips navigation.
     */
    boolean waitingForAd = false;

    /**
     * Holds the loaded app-open ad only until it is shown, dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;

    /**
     * Runs the delayed moves on to the home screen; onDestroy drops what is still waiting.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Requests the ad config and copies each field into AdmobApplication statics. It always
     * reports the outcome to data_handler, with 0 after any response and 1 on a request error.
     */
    private void GetAppListVolleyProcess() {
        // Drops any cached copy of the config URL, so each launch reads the current values instead
        // of a stored response.
        requestQueue.getCache().remove(AdmobApplication.App_Ad_Id_Link);
        StringRequest jsonStringRequest = new StringRequest(Request.Method.GET, AdmobApplication.App_Ad_Id_Link,
                response -> {
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (Exception e) {
                        Log.e("JSON", e.toString());
                    }
                    // data_handler has no case for 99, so this message is ignored and the method
                    // goes on to send 0 below.
                    if (jsonObject == null)
                        data_handler.sendMessage(data_handler.obtainMessage(99));
                    if (jsonObject != null)
                        jsonArray = jsonObject.optJSONArray("ad_id");
                    if (jsonArray == null)
                        data_handler.sendMessage(data_handler.obtainMessage(99));
                    if (jsonArray != null) {
                        // Every element writes the same statics, so with two entries the second
                        // one's values win. An empty array leaves the previous values in place.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObjectFile = jsonArray.optJSONObject(i);
                            // Each flag is true only when the value is exactly "1". A missing key
                            // reads as an empty string, which gives false.
                            AdmobApplication.Show_G_Ad = jsonObjectFile.optString("g_ad").equals("1");
                            AdmobApplication.Show_F_Ad = jsonObjectFile.optString("fb_ad").equals("1");

                            AdmobApplication.adpub_id = jsonObjectFile.optString("adpub_id");
                            AdmobApplication.adapp_id = jsonObjectFile.optString("adapp_id");
                            AdmobApplication.adappopen_id = jsonObjectFile.optString("adappopen_id");
                            AdmobApplication.adbanner_id = jsonObjectFile.optString("adbanner_id");
                            AdmobApplication.adbanner_rect_id = jsonObjectFile.optString("adbanner_rect_id");
                            AdmobApplication.adinterstial_id = jsonObjectFile.optString("adinterstial_id");
                            AdmobApplication.adnativebanner_id = jsonObjectFile.optString("adnativebanner_id");
                            AdmobApplication.adfbbanner_id = jsonObjectFile.optString("adfbbanner_id");
                            AdmobApplication.adfbinterstial_id = jsonObjectFile.optString("adfbinterstial_id");
                            AdmobApplication.adfbnative_id = jsonObjectFile.optString("adfbnative_id");
                            AdmobApplication.adfbnative_banner_id = jsonObjectFile.optString("adfbnative_banner_id");
                            AdmobApplication.adfbrectangle_banner_id = jsonObjectFile.optString("adfbrectangle_banner_id");

                            try {
                                // A missing or non-numeric value throws NumberFormatException and
                                // leaves showtime unchanged.
                                AdmobApplication.showtime = Long.parseLong(jsonObjectFile.optString("adShow_time_duration"));
                            } catch (NumberFormatException e) {
                                Log.e("JSON", e.toString());
                            }

                        }
                    }
                    // Sent after every response, even unparsable JSON, so the splash still moves
                    // on with whatever settings the statics hold.
                    data_handler.sendMessage(data_handler.obtainMessage(0));

                }, error -> {
            VolleyLog.d("JSON", "Error: " + error.getMessage());
            // A network or HTTP failure skips the config, and case 1 goes straight to the ad step.
            data_handler.sendMessage(data_handler.obtainMessage(1));
        });
        requestQueue.add(jsonStringRequest);
    }

    @SuppressLint("HandlerLeak")
    private final Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // Connectivity is checked again here. If it dropped, the ad step is skipped
                    // and the home screen opens after 3 s.
                    if (InternetConnection.isOnline(Splash_Activity.this)) {
                        goToMainwithad();
                    } else {
                        delayHandler.postDelayed(() -> goToAppMain(true), 3000);
                    }
                    break;
                case 1:
                    goToMainwithad();
                    break;
            }
        }
    };

    /**
     * Requests a Facebook interstitial. If it loads while the splash is still waiting, the app
     * opens StartUpActivity and shows the ad over it.
     */
    private void LoadFBAd() {
        admobApp = (AdmobApplication) getApplication();
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure, waits 3 s and then navigates only if no other path has done so
                // already.
                delayHandler.postDelayed(() -> {
                    if (waitingForAd)
                        goToAppMain(true);
                }, 3000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (admobApp.isFBAdLoaded() && waitingForAd) {
                    waitingForAd = false;
                    // Passes false so the splash is not finished here. StartUpActivity is started
                    // first and the ad is shown on top of it.
                    goToAppMain(false);
                    admobApp.ShowFBLoadedAd();
                    overridePendingTransition(0, 0);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        admobApp.createFBWallAd(this, interstitialAdListener);
        // Marks a Facebook ad as pending, which lets onError, onAdLoaded and the 15 s timeout act.
        waitingForAd = true;
    }

    /**
     * Runs once consent handling ends, whatever its outcome. It sets up the request queue and
     * either fetches the config or falls back to a delayed move on.
     */
    private void ShowView() {
        admobApp = (AdmobApplication) getApplication();

        requestQueue = Volley.newRequestQueue(this);
        currentActivity = this;
        if (InternetConnection.isOnline(this)) {
            GetAppListVolleyProcess();
        } else {
            // Offline, it skips the config and the ad and opens the home screen after 3 s.
            delayHandler.postDelayed(() -> goToAppMain(true), 3000);
        }
    }

    private void getConsentStatus() {
        GoogleMobileAdsConsentManager consentManager = new GoogleMobileAdsConsentManager(this);
        AdmobApplication.googleMobileAdsConsentManager = consentManager;
        consentManager.gatherConsent();

        // Both statics must be set by gatherConsent. If either is null the method returns here and
        // starts nothing further.
        if (GoogleMobileAdsConsentManager.consentInformation == null || GoogleMobileAdsConsentManager.params == null)
            return;
        // When a consent form is available it goes through loadForm. If there is no form, or the
        // update fails, it goes straight to ShowView.
        GoogleMobileAdsConsentManager.consentInformation.requestConsentInfoUpdate(this, GoogleMobileAdsConsentManager.params, () -> {
            if (GoogleMobileAdsConsentManager.consentInformation.isConsentFormAvailable()) {
                loadForm();
            } else {
                ShowView();
            }
        }, requestConsentError -> {

            ShowView();

        });

    }

    /*
  Open First Screen
 */
    private void goToAppMain(boolean isFinish) {
        // Clearing the flag before navigating disarms every pending timeout and ad callback that
        // checks it.
        waitingForAd = false;
        startActivity(new Intent(getApplicationContext(), StartUpActivity.class));
        // Only the Facebook ad path passes false, which keeps this activity open under the started
        // screen.
        if (isFinish) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * @goToMainwithad
     * Go with ads after timer
     */
    private void goToMainwithad() {
        // Sets a 15 s upper bound. If neither ad path has navigated by then, the home screen opens
        // anyway.
        delayHandler.postDelayed(() -> {
            if (waitingForAd)
                goToAppMain(true);
        }, 15000);
        if (AdmobApplication.Show_G_Ad) {
            LoadAd();
        } else {
            LoadFBAd();
        }
    }

    /**
     * @LoadAd
     * Here Ad Load
     */
    public void LoadAd() {
        // Set before the load so the 15 s timeout can take over if loading hangs.
        waitingForAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(this, AdmobApplication.adappopen_id, request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd openAd) {
                appOpenAd = openAd;
                // If the timeout already navigated, the flag is false and the loaded ad is kept
                // but not shown.
                if (waitingForAd) {
                    waitingForAd = false;

                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            // Navigation waits for the user to dismiss the ad.
                            goToAppMain(true);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                @NonNull com.google.android.gms.ads.AdError adError) {
                            appOpenAd = null;
                            goToAppMain(true);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The reference is dropped once the ad is on screen. Navigation
                            // happens in the dismiss or failure callbacks.
                            appOpenAd = null;
                        }
                    });
                    appOpenAd.show(Splash_Activity.this);
                    overridePendingTransition(0, 0);
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                }

            }


            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Fall back to the Facebook ad.
                super.onAdFailedToLoad(loadAdError);
                // waitingForAd is still true here, so the Facebook attempt stays covered by the
                // same 15 s timeout.
                LoadFBAd();
            }
        });
    }

    /**
     * Loads the consent form and shows it only when consent is required.
     */
    public void loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(this, consentForm -> {
                    GoogleMobileAdsConsentManager.consentForms = consentForm;
                    // Any status other than REQUIRED skips the form and continues to ShowView.
                    if (GoogleMobileAdsConsentManager.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        GoogleMobileAdsConsentManager.consentForms.show(Splash_Activity.this, formError -> {
                            // Handle dismissal by reloading form.
                            if (GoogleMobileAdsConsentManager.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                ShowView();
                            } else {
                                // If the form is closed without consent being obtained, it is
                                // loaded and shown again. This repeats until the status becomes
                                // OBTAINED or a form error occurs.
                                loadForm();
                            }

                        });
                    } else {
                        ShowView();
                    }
                },
                formError -> {
                    // Handle the error.
                    ShowView();
                }
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (currentActivity != null) {
            currentActivity = null;
        }
        moveTaskToBack(true);
        finish();
        // Back on the splash ends the whole process rather than just this screen.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Consent comes first. The config fetch and ad loads only start from its callbacks.
        getConsentStatus();

    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed moves so they cannot start StartUpActivity after this activity is
        // gone.
        delayHandler.removeCallbacksAndMessages(null);
        try {
            if (currentActivity != null) {
                currentActivity = null;
            }
            // Wrapped so a failure here, such as admobApp still being null when ShowView never
            // ran, does not stop super.onDestroy.
            admobApp.FBInterstitialDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
