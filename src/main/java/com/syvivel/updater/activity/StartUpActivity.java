/*
 * Shows the home screen, with buttons leading to the app list, the app monitor, app information
 * and an ad-removal purchase. onCreate sets the layout from AdmobApplication.current_layout, asks
 * for the notification permission, connects Google Play Billing and marks the user as pro if the
 * ad-free product is already bought. onResume fills the single native-ad slot from Google or
 * Facebook, based on the Show_G_Ad flag set by the splash. A purchase goes from InAppDialog to
 * InAppPurchase and into the billing flow, and the result comes back through onPurchasesUpdated.
 * That method records it in MyPurchase and hides the ad views.
 */
package com.syvivel.updater.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.syvivel.updater.R;
import com.syvivel.updater.appmonitor.App_Mo_ui.AppMonitor_Activity;
import com.syvivel.updater.classes.InternetConnection;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class StartUpActivity extends AppCompatActivity implements RatingDialogListener, PurchasesUpdatedListener {
    /**
     * Built in onCreate. Once the billing flow is launched, purchase results come back to
     * onPurchasesUpdated, which is registered as its listener.
     */
    private BillingClient mBillingClient;


    /**
     * @openAppInformation
     * Open App Information Screen
     */
    protected void openAppInformation() {
        startActivity(new Intent(this, AppInformation.class));
        overridePendingTransition(0, 0);
    }

    /**
     * @AppMonitorScreen
     * Open AppMoniror Screen
     */
    private void AppMonitorScreen() {
        startActivity(new Intent(this, AppMonitor_Activity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * @BackScreen
     * Open Exit Screen
     */
    private void BackScreen() {
        // Finishing here keeps back on the exit screen from returning to this one.
        startActivity(new Intent(this, ExitActivity.class));
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Hides both the Google and the Facebook ad containers, and runs after a successful or
     * already-owned purchase.
     */
    private void HideViews() {
        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
    }

    /**
     * @HomeScreen
     * Open Main Screen
     */
    private void HomeScreen() {
        Intent intent = new Intent(this, InstalledSystemApps_Activity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * @InApp_Pur
     * Show InApp Dialog
     */
    private void InApp_Pur() {
        InAppDialog(StartUpActivity.this);
    }

    /**
     * @loadFBNative
     * Here Facebook Native Ad Load
     */
    private void loadFBNative() {
        // Used when Show_G_Ad is false, and fills the Facebook container inside the native banner
        // layout.
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this, findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));
    }

    /**
     * @loadNativeBanner
     * Here Admob Native Ad Load
     */
    private void loadNativeBanner() {
        try {
            // Inflated without a parent. The ad helper below fills this view and places it in the
            // ad container.
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_unified, null);

            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, findViewById(R.id.adnative_banner_view), findViewById(R.id.adbanner_view),
                    adView, findViewById(R.id.adbanner_fb_view), findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, which suppresses the screen's enter
        // animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The layout comes from a shared static. Every view id used in this class must exist in
        // whichever layout it names.
        setContentView(AdmobApplication.current_layout);

        // The notification permission is a runtime permission only from API 33. The result
        // callback is empty, so a refusal changes nothing here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {

                }).launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }


        // Pending purchases are allowed, and this activity receives purchase updates as the
        // PurchasesUpdatedListener.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Checks purchases already made. A PURCHASED item matching Appinapp_product_code marks the
        // user as pro, while pending purchases are ignored. The ad views are not hidden from here.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, list) -> {
                    if (list != null && !list.isEmpty())
                        for (Purchase purchase : list) {
                            List<String> ads = purchase.getProducts();
                            if (ads.contains(AdmobApplication.Appinapp_product_code)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                MyPurchase.SetPro(true);
                            }
                        }

                }
        );


        // Replaces the process VM policy with one that has no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        // Each button opens its screen without a transition. The ad-free button opens the purchase
        // dialog instead.
        findViewById(R.id.rel_visited_continents).setOnClickListener(view -> HomeScreen());
        findViewById(R.id.rel_app_monitor).setOnClickListener(view -> AppMonitorScreen());
        findViewById(R.id.app_info).setOnClickListener(view -> openAppInformation());
        findViewById(R.id.app_ad_free).setOnClickListener(view -> InApp_Pur());

    }

    @Override
    protected void onDestroy() {
        try {
            // Each destroy call has its own try, so a failure in the first still lets the second
            // run.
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
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    @Override
    public void onPositiveButtonClicked(int ratingvalue, @Nullable String comment) {
        // Any positive rating, whatever its value or comment, opens the rating flow through
        // AdmobApplication.
        AdmobApplication.admobApp.RateApp(this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        try {
            // Only an OK result with a non-null list is processed. Each purchase goes to
            // MyPurchase.handlePurchase with this billing client.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    MyPurchase.handlePurchase(mBillingClient, purchase);
                }
                try {
                    // Ads are hidden only when MyPurchase reports the purchase as active after
                    // handling.
                    if (MyPurchase.IsPurchase()) {
                        HideViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // User cancelled; nothing to do.
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An already-owned product is treated like a fresh purchase, setting pro and
                // hiding ads right away.
                MyPurchase.SetPro(true);
                HideViews();
            }
        } catch (Exception e) {
            // Any failure in handling is rethrown unchecked rather than logged.
            throw new RuntimeException(e);
        }
    }

    /**
     * @InAppDialog
     * Here InApp Dialog Show
     */
    public void InAppDialog(Context mContext) {
        // Builds the confirmation dialog from inapp_dialog and fills its fixed header, message and
        // button texts.
        final Dialog mDialog = new Dialog(mContext, R.style.TransparentBackground);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.inapp_dialog);

        Button btn_dialog_yes = mDialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_dialog_no = mDialog.findViewById(R.id.dialog_conform_btn_no);
        TextView text_dialog_header = mDialog.findViewById(R.id.dialog_conform_txt_header);
        TextView text_dialog_Message = mDialog.findViewById(R.id.dialog_conform_txt_message);

        text_dialog_header.setText("Confirm Your In-App Purchase");
        text_dialog_Message.setText("With purchasing this item all ads from application will be removed.");

        btn_dialog_yes.setText("BUY");
        btn_dialog_no.setText("Cancel");

        // The dialog is dismissed even when InAppPurchase throws, because the exception is only
        // logged.
        btn_dialog_yes.setOnClickListener(view -> {
            try {
                InAppPurchase();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDialog.dismiss();
        });

        btn_dialog_no.setOnClickListener(view -> mDialog.dismiss());

        mDialog.show();
    }

    /**
     * @InAppPurchase
     * Here App Purchase
     */
    public void InAppPurchase() {

        // Queries details for the single ad-free product, which is a one-time INAPP product.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(AdmobApplication.Appinapp_product_code)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // Only details whose id matches the product code start the billing flow. An
                    // empty list does nothing.
                    for (ProductDetails productDetails : productDetailsList) {
                        String ProductId = productDetails.getProductId();
                        if (AdmobApplication.Appinapp_product_code.equals(ProductId)) {
                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                            // The purchase outcome is delivered later to onPurchasesUpdated, not
                            // through this return value.
                            BillingResult billingResults = mBillingClient.launchBillingFlow(StartUpActivity.this, billingFlowParams);
                            int responseCode = billingResults.getResponseCode();

                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The shared application reference is refreshed on every resume, before the ad helpers
            // use it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(StartUpActivity.this)) {
                // Exactly one provider's view is shown and the other's container is hidden, based
                // on the flag from the splash config.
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
                // With no connection both containers are hidden and no ad is requested.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
