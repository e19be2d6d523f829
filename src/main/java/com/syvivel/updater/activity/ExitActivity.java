/*
 * Exit confirmation screen. onCreate loads one banner path chosen by Show_G_Ad when online, or
 * hides both banners offline, then wires the buttons: yes ends the process, no returns to
 * StartUpActivity and rate opens the rating dialog. The activity itself is that dialog's listener,
 * so a positive rating calls RateApp. Banner pause, resume and destroy follow the lifecycle, and
 * back ends the process like yes.
 */
package com.syvivel.updater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivel.updater.R;
import com.syvivel.updater.classes.InternetConnection;
import com.stepstone.apprating.listener.RatingDialogListener;

public class ExitActivity extends AppCompatActivity implements RatingDialogListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		try {
			AdmobApplication.admobApp = (AdmobApplication) getApplication();
			if (InternetConnection.isOnline(this)) {
				if(AdmobApplication.Show_G_Ad) {
					try {
						AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
						loadBanner();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
					loadFBBanner();
				}
			} else {
				AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
				AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
			}

			// All three listeners are set inside the try, so an earlier ad failure that throws
			// leaves the buttons without handlers.
			findViewById(R.id.rel_exit_yes).setOnClickListener((View v) -> {
				exitApp();
			});
			findViewById(R.id.rel_exit_no).setOnClickListener((View v) -> {
				HomeScreen();
			});
			findViewById(R.id.rel_rate).setOnClickListener((View v) -> {
				AdmobApplication.admobApp.Rate_App_showDialog(ExitActivity.this);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			AdmobApplication.admobApp.BannerResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the task to the background and finishes before killing this process, so no screen of
	 * the app stays visible.
	 */
	protected void exitApp(){
		moveTaskToBack(true);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Starts StartUpActivity anew and finishes this screen, with no transition animation.
	 */
	protected void HomeScreen() {
		Intent intent = new Intent(ExitActivity.this, StartUpActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * super finishes the activity, and exitApp then ends the whole process instead of returning to
	 * an earlier screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitApp();
	}

	private void loadFBBanner() {
		AdmobApplication.admobApp.displayFB_MED_BannerLoadedAd(ExitActivity.this, findViewById(R.id.adbanner_fb_view),findViewById(R.id.fb_banner_container));
	}

	private void loadBanner() {
		AdmobApplication.admobApp.displayRectBannerLoadedAd(ExitActivity.this, findViewById(R.id.adbanner_view),findViewById(R.id.adbanner_fb_view),findViewById(R.id.fb_banner_container));
	}

	@Override
	public void onDestroy() {
		try {
			AdmobApplication.admobApp.FBBannerDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AdmobApplication.admobApp.BannerDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {
			AdmobApplication.admobApp.BannerPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onNegativeButtonClicked() {

	}

	@Override
	public void onNeutralButtonClicked() {

	}

	@Override
	public void onPositiveButtonClicked(int rate, String comment) {
		AdmobApplication.admobApp.RateApp(ExitActivity.this);
	}
}
