/*
 * Shows a device status screen: internal storage used and free, RAM usage with a bar that keeps
 * refreshing, and the current network type with the Wi-Fi SSID or carrier name. onCreate fills the
 * three sections once and starts the RAM refresh loop on mHandler, and onDestroy removes that
 * loop. One tap opens a confirm dialog that leads to the system device-info settings, and another
 * opens Phone_Software_Information_Activity. On each resume the shared AdmobApplication instance
 * is refreshed, and connectivity plus the Show_G_Ad flag decide which of two ad slots is filled
 * and which is hidden.
 */
package com.syvivel.updater.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.classes.InternetConnection;

public class Phone_Software_Detail_Activity extends AppCompatActivity 
{
	/**
	 * Same object as this, kept so the anonymous Runnable can pass the activity to MemoryHelper as
	 * its context.
	 */
	Activity hostActivity;
	/**
	 * Static reference to the live instance, set in onCreate and cleared to null on back press and
	 * in onDestroy.
	 */
	static Activity currentActivity;
    ProgressBar ramProgressBar;
    /**
     * Bound to the looper of the thread that creates the activity, the main thread, so posted
     * runnables may touch views.
     */
    public final Handler mHandler = new Handler(Looper.myLooper());
    // Refreshes the RAM usage bar once per second
    public final Runnable ramRefreshRunnable = new Runnable()
    {
        @Override
        public void run() 
        {
            // Used RAM is total minus free, read fresh on each tick; ramProgressBar is already
            // assigned by MemoryInfo during onCreate, because every post is delayed.
            long t_ram = MemoryHelper.getTotalRamSize(hostActivity);
            long u_ram = t_ram - MemoryHelper.getFreeRamSize(hostActivity);
            ramProgressBar.setProgress(MemoryHelper.calculatePercent(u_ram, t_ram));
            // Re-posting itself keeps the bar refreshing every second until onDestroy removes it.
            mHandler.postDelayed(ramRefreshRunnable,1000);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_software_detail);
		currentActivity = this;
		hostActivity = this;

        // An empty builder enables no detections, so this replaces any StrictMode VM checks set
        // earlier with none.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        findViewById(R.id.rel_phone_more_info).setOnClickListener(view -> ConformDetailDialog());

		findViewById(R.id.phone_info).setOnClickListener(view -> OpenPhoneInfo());

        mHandler.postDelayed(ramRefreshRunnable,3000);

		// The three sections are filled once here; afterwards only the RAM bar changes, through
		// ramRefreshRunnable.
		StorageInfo();
        MemoryInfo();
		NetWorkInfo();
	}

    private void ConformDetailDialog() {

        final Dialog dialog = new Dialog(Phone_Software_Detail_Activity.this,
                R.style.TransparentBackground);
        // The title feature must be requested before setContentView, otherwise Android throws when
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);

        final Button Btn_ok = dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button Btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView headerText = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView messageText = dialog.findViewById(R.id.dialog_conform_txt_message);

        headerText.setText("Phone Detail");
        messageText.setText("This function redirect you to system phone detail screen.\n\nAre you sure you want to open system phone detail screen?");
        Btn_ok.setText("Continue");
        Btn_no.setText("Cancel");

        Btn_ok.setOnClickListener(view -> {
            dialog.dismiss();

            // No onActivityResult is overridden here, so the result of the settings screen is
            // ignored.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS), 0);
        });

        Btn_no.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

	private void BackScreen() 
	{
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
	}

	private void OpenPhoneInfo() 
	{
		startActivity(new Intent(this, Phone_Software_Information_Activity.class));
		overridePendingTransition(0, 0);
	}

	/**
	 * The bar shows the used share, total minus available, while the label shows available over
	 * total, so for 16 GB free of 64 GB the label reads the free and total sizes and the bar is
	 * based on the 48 GB in use.
	 */
	public void StorageInfo()
	{
		long total = MemoryHelper.getTotalInternalMemorySize();		
		long available = MemoryHelper.getAvailableInternalMemorySize();	
		
		long usedStorage = total - available;

		int per = MemoryHelper.calculatePercent(usedStorage, total);
		
		ProgressBar copyProgressBar = findViewById(R.id.pr);
		copyProgressBar.setProgress(per);
		
		TextView tv = findViewById(R.id.txtStrogeSpace);
		tv.setText(String.format("%s/%s", MemoryHelper.formatSize(available), MemoryHelper.formatSize(total)));
	}

	private void MemoryInfo() 
	{
        // Total and free RAM are read several times, each read separate, so the percentage label
        // and the three size labels may reflect slightly different moments.
        long totalRam = MemoryHelper.getTotalRamSize(Phone_Software_Detail_Activity.this);

        TextView ramPercentage = findViewById(R.id.txt_ram);
        ramProgressBar = findViewById(R.id.arc_ram);
        ramProgressBar.setProgress(MemoryHelper.calculatePercent(totalRam - MemoryHelper.getFreeRamSize(Phone_Software_Detail_Activity.this), totalRam));
        ramPercentage.setText(MemoryHelper.calculatePercent(totalRam - MemoryHelper.getFreeRamSize(Phone_Software_Detail_Activity.this), totalRam) +"%");
        mHandler.postDelayed(ramRefreshRunnable,1000);

        long total_ram = MemoryHelper.getTotalRamSize(Phone_Software_Detail_Activity.this);
        long free_ram = MemoryHelper.getFreeRamSize(Phone_Software_Detail_Activity.this);

        TextView systemApps = findViewById(R.id.tv_system_apps_memory);
        TextView availableRam = findViewById(R.id.tv_available_ram);
        TextView totalRamSpace = findViewById(R.id.tv_total_ram_space);

        // The system apps label shows all used RAM, total minus free, not a per-app figure.
        systemApps.setText(MemoryHelper.formatSize(total_ram - free_ram));
        availableRam.setText(MemoryHelper.formatSize(free_ram));
        totalRamSpace.setText(MemoryHelper.formatSize(total_ram));
    }

	/**
	 * The label gets "No Internet Connectivity" only when getNetworkType returns null; any type
	 * other than WIFI or MOBILE returns early and leaves the label unchanged. Exceptions from the
	 * helpers are caught and printed so the screen still opens.
	 */
	private void NetWorkInfo()
	{
		TextView networkType = findViewById(R.id.txt_network_name);

		try
		{
			String ssid = MemoryHelper.getCurrentSsid(Phone_Software_Detail_Activity.this);

			String networkTypeInfo = MemoryHelper.getNetworkType(Phone_Software_Detail_Activity.this);

            String text = "No Internet Connectivity";

			if(networkTypeInfo != null)
			{
                if (networkTypeInfo.equals("WIFI"))
                {
                    // For example, type WIFI with SSID home gives "WIFI : home".
                    text = String.format("%s : %s", networkTypeInfo , ssid);
                }
                else if (networkTypeInfo.equals("MOBILE"))
                {
                    text = String.format("%s : %s", networkTypeInfo, carrier_name_info());
                }
                else
                {
                    return;
                }
            }

            networkType.setText(text);
		} catch (Exception e) {e.printStackTrace();}
	}

	public String carrier_name_info() 
	{
		// Reads the name of the network operator the device is registered on through
		// TelephonyManager.
		TelephonyManager manager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    return manager.getNetworkOperatorName();
	}

    @Override
    public void onBackPressed() 
	{
        try{

            // Clears the static reference before finishing so it does not point at this closing
            // screen.
            if (currentActivity != null)
            {
                currentActivity = null;
            }

            BackScreen();
            }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removes every pending post of the runnable, which stops it from re-posting itself and
        // touching views after destruction.
        mHandler.removeCallbacks(ramRefreshRunnable);
        try{
            if (currentActivity != null)
            {
                currentActivity = null;
            }
            AdmobApplication.admobApp.NativeBannerDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }


        // A separate try block lets the second ad be destroyed even when the first call throws.
        try{
            AdmobApplication.admobApp.FBNativeDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Refreshes the static application reference on every resume, before the ad calls
            // below and onDestroy use it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();

            // Offline hides both ad views; online, Show_G_Ad picks which slot loads and the other
            // is hidden.
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {

                    try {
                        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                        loadNativeBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                }

            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNativeBanner()
    {
        try{
            // The ad view is inflated with no parent and handed to the helper together with the
            // target views on this screen.
            NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this,
                    findViewById(R.id.adnative_banner_view),
                    findViewById(R.id.adbanner_view),
                    nativeAdView,
                    findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container),
                    findViewById(R.id.adbanner_fb_view));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void loadFBNative()
    {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this,
                findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }
}
