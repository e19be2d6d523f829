/*
 * An eager singleton around one SharedPreferences file named app_monitor. The file is looked up
 * through AdmobApplication.admobApp on every call, so that field must already be set.
 */
package com.syvivel.updater.appmonitor.App_Mo_util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvivel.updater.activity.AdmobApplication;

/**
 * The app monitor's settings, kept in the application's SharedPreferences.
 */
public class PreferenceManager {
    private static final PreferenceManager mInstance = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return AdmobApplication.admobApp.getSharedPreferences("app_monitor", Context.MODE_PRIVATE);
    }

    /**
     * System apps are hidden until the user turns the setting off.
     */
    public boolean getSystemSettings(String key) {
        return getPreferences().getBoolean(key, true);
    }

    /**
     * Unlike the system setting, this one reads as off until true is stored.
     */
    public boolean getUninstallSettings(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk later, but the getters see the new value at once.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
