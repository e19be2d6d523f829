// Part of the Google Mobile Ads stand-in: every load ends, on the main thread, in a no-fill failure.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class NoFill {
    private NoFill() {
    }

    public static void answer(Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> onFailed.accept(LoadAdError.noFill()));
    }
}
