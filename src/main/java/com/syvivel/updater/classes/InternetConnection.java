/*
 * Answers whether a network is available by delegating to MemoryHelper.isNetworkAvailable.
 */
package com.syvivel.updater.classes;

import android.content.Context;

import com.syvivel.updater.activity.MemoryHelper;

public class InternetConnection {

    public static boolean isOnline(Context context) {
        return MemoryHelper.isNetworkAvailable(context);
    }
}
