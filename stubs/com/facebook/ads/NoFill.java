// Part of the Facebook Audience Network stand-in: every load ends, on the main thread, in onError with no fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void answer(Ad ad, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onError(ad, AdError.NO_FILL);
        });
    }
}
