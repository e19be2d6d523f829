/*
 * Shows one text block of build and version properties of the device, built once in onCreate from
 * android.os.Build. Back closes the screen with no transition animation. Ad handling matches the
 * detail screen: onResume picks and loads one of two ad slots based on connectivity and the
 * Show_G_Ad flag, and onDestroy releases both.
 */
package com.syvivel.updater.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.classes.InternetConnection;

public class Phone_Software_Information_Activity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_software_info);

        // An empty VM policy, as on the detail screen, leaves no StrictMode VM checks active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

		TextView tv = findViewById(R.id.textViewSetInformation);
        tv.setText(getHardwareAndSoftwareInfo());
	}

	private void BackScreen() 
	{
		finish();
		// Zero for both animations closes the screen without a transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() 
	{
		BackScreen();
	}

    /**
     * Each property goes on its own labelled line with a blank line between entries, so the SDK
     * entry reads "VERSION.SDK.NUMBER : " followed by the integer SDK_INT; the UNKNOWN entry is a
     * fixed literal, not read from Build.
     */
    private String getHardwareAndSoftwareInfo() 
	{
        return
               "VERSION.RELEASE : " + Build.VERSION.RELEASE
                + "\n\nVERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL
                + "\n\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT
                + "\n\nBOARD : " + Build.BOARD
                + "\n\nBOOTLOADER : " + Build.BOOTLOADER
                + "\n\nBRAND : " + Build.BRAND
                + "\n\nCPU_ABI : " + Build.CPU_ABI
                + "\n\nCPU_ABI2 : " + Build.CPU_ABI2

                + "\n\nDISPLAY : " + Build.DISPLAY

                + "\n\nFINGERPRINT : " + Build.FINGERPRINT

                + "\n\nHARDWARE : " + Build.HARDWARE
                + "\n\nHOST : " + Build.HOST
                + "\n\nID : " + Build.ID

                + "\n\nMANUFACTURER : "+Build.MANUFACTURER
                + "\n\nMODEL : " + Build.MODEL
                + "\n\nPRODUCT : " + Build.PRODUCT
                + "\n\nSERIAL : " + Build.SERIAL

                + "\n\nTYPE : " + Build.TYPE

                + "\n\nUNKNOWN : unknown"

                + "\n\nUSER : " + Build.USER;
    }

    @Override
    protected void onDestroy()
    {
        try{
            AdmobApplication.admobApp.NativeBannerDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }


        // Kept in its own try so a failure in the first destroy call does not skip this one.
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
            // Refreshed here so onDestroy and the ad calls use the current application instance.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();

            // Offline, both ad views are hidden; online, Show_G_Ad chooses which slot is loaded
            // and hides the other.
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
            // The ad view is inflated without a parent and passed to the helper along with the
            // target views.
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
        // Passes only the container and one banner view; without its own try block, any exception
        // here is caught by onResume.
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this,
                findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }
}
