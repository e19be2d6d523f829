// Stand-in for Facebook Audience Network's NativeBannerAd (com.facebook.ads): loads never fill.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    private AdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.answer(this, listener);
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
