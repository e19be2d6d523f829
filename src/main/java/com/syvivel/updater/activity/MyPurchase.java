/*
 * Keeps the pro-purchase flag in FastSave under the AdmobApplication.purchased key and sets it
 * from Play Billing purchases. handlePurchase acts only on purchases in the PURCHASED state. An
 * unacknowledged purchase is acknowledged first, and the flag is saved in the asynchronous
 * callback once the response is OK. An acknowledged purchase sets the flag only when its product
 * list contains the in-app product code.
 */
package com.syvivel.updater.activity;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;

public class MyPurchase {


    public static boolean IsPurchase() {
        // Returns false until SetPro has saved a value.
        return FastSave.getInstance().getBoolean(AdmobApplication.purchased, false);
    }

    public static void SetPro(boolean isPro) {
        FastSave.getInstance().saveBoolean(AdmobApplication.purchased, isPro);

    }

    public static void handlePurchase(BillingClient mBillingClient, final Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // The flag is set only on an OK response. Other codes are just logged, so the flag
            // keeps its earlier value.
            AcknowledgePurchaseResponseListener ackPurchase = (BillingResult result) -> {
                Log.e("result", result.getResponseCode() + "::" + result.getDebugMessage());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SetPro(true);
                }
            };
            // This path saves the flag without checking the product id, while the acknowledged
            // path below checks it.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else {
                // Grant entitlement to the user on item purchase
                if (purchase.getProducts().contains(AdmobApplication.Appinapp_product_code)) {
                    SetPro(true);
                }
            }

        }
    }

}
