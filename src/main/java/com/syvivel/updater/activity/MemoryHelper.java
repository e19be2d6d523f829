/*
 * Static helpers that read device figures from Android system services: RAM totals, space on the
 * data partition, Wi-Fi SSID, the active network type and whether a network is connected.
 * formatSize turns a byte count into a short label with a unit, and calculatePercent turns a part
 * and a total into a whole-number percentage. No state is kept, so each call queries the system
 * again.
 */
package com.syvivel.updater.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class MemoryHelper {
   
    /**
     * The division is done in double and then truncated, so 3 of 4 gives 75 and 2 of 3 gives 66. A
     * zero total gives Infinity, which casts to Integer.MAX_VALUE, and 0 of 0 gives NaN, which
     * casts to 0.
     */
    public  static int calculatePercent(double part, double total) {
        return (int) (part * 100.0 / total);
    }

    /**
     * totalMem is the RAM visible to the kernel in bytes, taken from ActivityManager.MemoryInfo.
     */
    public  static long getTotalRamSize(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi= new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * Counts only the blocks on the data partition that apps may use, multiplied by the block
     * size, to give bytes.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Returns null unless Wi-Fi is connected and reports a non-empty SSID. The value is returned
     * as the platform gives it, quotes included.
     */
    public static String getCurrentSsid(Context context) {
        String ssid = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    public static String getNetworkType(Context context ) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Returns the type name of the active network, or null when no network is active.
        return activeNetwork == null ? null : activeNetwork.getTypeName() ;
    }


    /**
     * Total size of the data partition in bytes, worked out as block count times block size.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static boolean isNetworkAvailable(Context context) {

        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From Android Q on, only cellular, Wi-Fi or Ethernet transports count, so a network
            // with some other transport returns false. Older versions accept any connected active
            // network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Log.i("update_statut","Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut","Network is available : FALSE ");
        return false;
    }


    /**
     * availMem is the RAM the system reports as free to use, in bytes.
     */
    public  static long getFreeRamSize(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi= new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        return mi.availMem;
    }


    public static final String formatSize(long size) {
        // Zero and negative sizes return "0" with no unit.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // The unit index is log base 1024 of size, truncated. For example, 1536 gives 1.06, so the
        // index is 1 and the result is "1.5 KB".
        final int digit = (int) (Math.log10(size) / Math.log10(1024));
        final DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(size / Math.pow(1024, digit)) + " " + units[digit];
    }
}
