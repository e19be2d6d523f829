// Stand-in for the RxMagneto library (com.aritraroy.rxmagneto.core): only getInstance and initialize are used.
package com.aritraroy.rxmagneto.core;

import android.content.Context;

public class RxMagneto {
    private static RxMagneto instance;
    private Context context;

    public static synchronized RxMagneto getInstance() {
        if (instance == null)
            instance = new RxMagneto();
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
