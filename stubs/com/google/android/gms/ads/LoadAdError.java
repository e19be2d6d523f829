// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
