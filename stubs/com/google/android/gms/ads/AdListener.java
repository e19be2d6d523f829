// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), for banner and native loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
