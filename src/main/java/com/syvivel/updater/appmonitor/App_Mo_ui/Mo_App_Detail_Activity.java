/*
 * Shows usage details for one installed package named by the launching intent: its name, icon,
 * timeline of foreground events and Wi-Fi and mobile traffic over a chosen day range. onCreate
 * reads the package name and day code, sets up the views, then starts two background tasks. One
 * builds the timeline rows for the inner RecyclerView adapter and the total-time text; the other
 * sums network bytes and hides the progress bar. The icon's vibrant palette color tints the action
 * bar, status bar and progress bar. onResume picks Google or Facebook ads by a global flag, and
 * onBackPressed shows a loaded interstitial before closing, with ad dismissal routed back to
 * BackScreen.
 */
package com.syvivel.updater.appmonitor.App_Mo_ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageEvents;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.updater.R;
import com.syvivel.updater.activity.AdmobApplication;
import com.syvivel.updater.activity.App_Update_Checker_New_Activity;
import com.syvivel.updater.activity.BackgroundTask;
import com.syvivel.updater.appmonitor.App_Mo_Data.AppItem;
import com.syvivel.updater.appmonitor.App_Mo_Data.DataManager;
import com.syvivel.updater.appmonitor.App_Mo_db.DbIgnoreExecutor;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.appmonitor.App_Mo_util.SortEnum;
import com.syvivel.updater.classes.InternetConnection;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Mo_App_Detail_Activity extends AppCompatActivity {
    /**
     * Static handle to the current instance, set in onCreate and cleared by BackScreen and
     * onDestroy, so it is null whenever no detail screen is open.
     */
    public static Activity mMo_App_Detail_Activity = null;
    /**
     * Intent extra keys the caller must use; without the package name extra nothing is set up, and
     * the day extra falls back to 0 when absent.
     */
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_DAY = "day";

    private String mPackageName;
    /**
     * Day-range code from the intent; it goes through SortEnum.getSortEnum for the traffic time
     * range and is passed as is to DataManager for the timeline.
     */
    private int mDay;

    private MyAdapter mAdapter;
    /**
     * mTime receives the total foreground time and event count, and mData the Wi-Fi and mobile
     * byte totals; onCreate looks up each one before starting the task that writes it.
     */
    private TextView mTime, mData;
    /**
     * Indeterminate spinner shown while traffic is summed; only the data-usage task hides it, and
     * the palette callback tints it.
     */
    private ProgressBar mProgress;
    /**
     * Closes the screen with no exit animation (both transition resources 0) after dropping the
     * static handle; every ad-dismiss path and every back press without an ad ends here.
     */
    private void BackScreen(){
        if(mMo_App_Detail_Activity != null) {
            mMo_App_Detail_Activity = null;
        }
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Asks for confirmation before launching the given intent, which onCreate resolves once, so it
     * reflects the package as it was when the screen opened.
     */
    private void ConformOpenDialog(Intent intent) {
        Dialog dialog=new Dialog(this,R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);
        Button btnContinue = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button  btnCancel = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("Open");
        txt_message.setText("Are you sure you want to open this app?");
        btnContinue.setText("Open");
        btnCancel.setText("Cancel");

        btnContinue.setOnClickListener(v -> {
            dialog.dismiss();
            // A package without a launch activity has no intent to start.
            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Unable to open this app!", Toast.LENGTH_SHORT).show();
            }
        });
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }
    /**
     * Sums bytes sent plus received by the package's UID over the time range for mDay, separately
     * for Wi-Fi and mobile, off the main thread; result[0] is Wi-Fi and result[1] mobile. Example:
     * two matching buckets with tx 1000/rx 500 and tx 200/rx 300 give 2000 bytes.
     */
    private void DataUsageInBackground(String packageName) {
        new BackgroundTask(Mo_App_Detail_Activity.this) {
            Long[] result;
            @Override
            public void doInBackground() {
                long wifiData = 0;
                long mobileData = 0;
                NetworkStatsManager manager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);
                // querySummary returns buckets for every UID, so each bucket is compared against
                // this one and the rest are discarded.
                int uid = AppUtil.getAppUid(getPackageManager(), packageName);
                long[] range = AppUtil.getTimeRange(SortEnum.getSortEnum(mDay));

                NetworkStats stats = null;
                try {
                    if (manager != null) {
                        // Wi-Fi takes an empty subscriber id; range[0] and range[1] are the start
                        // and end timestamps in milliseconds.
                        stats = manager.querySummary(ConnectivityManager.TYPE_WIFI, "", range[0], range[1]);

                        if (stats != null) {
                            while (stats.hasNextBucket()) {
                                // A fresh Bucket each pass; getNextBucket fills it in place.
                                final NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                stats.getNextBucket(bucket);
                                if (bucket.getUid() == uid) {
                                    wifiData += bucket.getTxBytes() + bucket.getRxBytes();
                                }
                            }
                            // The Wi-Fi cursor is closed before stats is reused for the mobile
                            // query.
                            stats.close();
                        }

                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Mobile traffic is queried only with READ_PHONE_STATE granted; otherwise
                        // mobileData stays 0 and is shown as zero bytes.
                        if (ContextCompat.checkSelfPermission(Mo_App_Detail_Activity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            // From Android 10 (Q) the subscriber argument is the ANDROID_ID
                            // setting; earlier versions use TelephonyManager.getSubscriberId.
                            stats = manager.querySummary(ConnectivityManager.TYPE_MOBILE,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                                            : telephonyManager.getSubscriberId(), range[0], range[1]);

                            if (stats != null) {
                                while (stats.hasNextBucket()) {
                                    final NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                                    stats.getNextBucket(bucket);
                                    if (bucket.getUid() == uid) {
                                        mobileData += bucket.getTxBytes() + bucket.getRxBytes();
                                    }
                                }
                                stats.close();
                            }
                        }
                    }
                } catch (RemoteException exp) {
                    // On a RemoteException the totals gathered so far are kept, and result is
                    // still built below, so onPostExecute always gets a two-element array.
                    exp.printStackTrace();
                }

                result = new Long[]{wifiData, mobileData};
            }

            @Override
            public void onPostExecute() {
                // Both totals go through AppUtil.humanReadableByteCount into R.string.wifi_data,
                // Wi-Fi first; the spinner is then hidden whether or not the text was set.
                if (mData != null) {
                    mData.setText(String.format(Locale.getDefault(), getResources().getString(R.string.wifi_data),
                            AppUtil.humanReadableByteCount(result[0]), AppUtil.humanReadableByteCount(result[1])));
                }
                mProgress.setVisibility(View.GONE);

            }
        }.execute();
    }
    /**
     * Loads the package's usage events for mDay in the background, then on the UI thread turns
     * them into adapter rows and the total-time text.
     */
    private void TimelineInBackground(final Activity activity, final String packageName) {
        new BackgroundTask(activity) {
            // onPostExecute checks this reference before touching any views; the background fetch
            // gets whatever the reference holds at that moment.
            final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

            List<AppItem> timelineItems;
            @Override
            public void doInBackground() {
                timelineItems = DataManager.getInstance().getTargetAppTimeline(activityWeakReference.get(), packageName, mDay);
            }

            @Override
            public void onPostExecute() {
                if (activityWeakReference.get() != null) {
                    List<AppItem> items = new ArrayList<>();
                    long totalForegroundTime = 0;

                    for (AppItem item : timelineItems) {
                        // User-interaction and NONE events are dropped here, so they neither add
                        // time nor appear as rows.
                        if (item.mEventType == UsageEvents.Event.USER_INTERACTION || item.mEventType == UsageEvents.Event.NONE) {
                            continue;
                        }

                        // Every kept event adds its mUsageTime; for example, kept items with 0,
                        // 60000, 0 and 30000 ms total 90000 ms.
                        totalForegroundTime += item.mUsageTime;
                        // Ahead of each paused event, the result of item.copy() is added with type
                        // -1; the adapter renders it as the session-length row, so RESUMED, PAUSED
                        // becomes RESUMED, group row, PAUSED.
                        if (item.mEventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                            AppItem groupItem = item.copy();
                            groupItem.mEventType = -1;
                            items.add(groupItem);
                        }

                        items.add(item);
                    }
                    // The count shown comes from the last element of the unfiltered timeline list,
                    // so it can be a type 7 or 0 event that the loop skipped; an empty timeline
                    // counts 0.
                    mTime.setText(String.format(getResources().getString(R.string.times_show),  AppUtil.formatMilliSeconds(totalForegroundTime), timelineItems.isEmpty() ? 0 : timelineItems.get(timelineItems.size() - 1).mCount));
                    // Replaces the adapter's data; the list is empty when the timeline had no kept
                    // events.
                    mAdapter.setItems(items);
                }
            }
        }.execute();
    }
    /**
     * Stores the app-wide AdmobApplication and asks it to create the Facebook interstitial with a
     * listener whose dismiss callback closes this screen; the other callbacks do nothing.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) this.getApplication();
        // create adListener
        InterstitialAdListener adListener =
                new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        BackScreen();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };

        AdmobApplication.admobApp.createFBWallAd(this , adListener);
    }
    /**
     * Shows an already loaded Facebook native ad in this layout's two Facebook banner containers.
     */
    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this,
                findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }

    /**
     * Same listener as loadFBInterstitial, but passed to createWallAd, which onResume uses in
     * Google mode.
     */
    private void loadInterstitial() {
        AdmobApplication.admobApp = (AdmobApplication) this.getApplication();
        // create adListener
        InterstitialAdListener adListener =
                new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        BackScreen();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };

        AdmobApplication.admobApp.createWallAd(this , adListener);
    }

    /**
     * Inflates a new NativeAdView with no parent and hands it, with the layout's banner
     * containers, to displayNativeBannerLoadedAd; any exception is printed and the screen carries
     * on without the banner.
     */
    private void loadNativeBanner(){
        try {
            NativeAdView unifiedNativeAdView =
                    (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this,
                    findViewById(R.id.adnative_banner_view),
                    findViewById(R.id.adbanner_view),
                    unifiedNativeAdView,
                    findViewById(R.id.adbanner_fb_view),
                    findViewById(R.id.native_banner_ad_container),
                    findViewById(R.id.adbanner_fb_view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the system App info screen for mPackageName through a package: URI in a new task; if
     * starting it throws, for example because no activity handles the intent, the error is printed
     * instead of crashing.
     */
    private void openDetail() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mPackageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Confirmation step in front of openDetail, used by the detail row; the options menu's more
     * item calls openDetail without it.
     */
    @SuppressLint("InlinedApi")
    private void showInstalledAppDetails() {
        Dialog dialog=new Dialog(this,R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);
        Button btnAllow = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button  btnCancel = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("Application Detail");
        txt_message.setText("This function redirect you to system Application detail screen.\n\nAre you sure you want to open Appliction detail screen?");
        btnAllow.setText("Continue");
        btnCancel.setText("Cancel");

        btnAllow.setOnClickListener(v -> {
            dialog.dismiss();
            openDetail();
        });
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Converts dp to pixels by scaling with the horizontal physical dpi over the 160 baseline; for
     * example, xdpi 320 turns 16 dp into 32 px, and xdpi 400 turns it into 40 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * When an interstitial is loaded, closing waits until it is shown; every path ends in
     * BackScreen, either directly or from an ad callback.
     */
    @Override
    public void onBackPressed() {
        // Google mode tries the Google interstitial first, then the Facebook one, then a plain
        // close.
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null) {
                if (AdmobApplication.admobApp.isAdLoaded()) {
                    // The callback is set before displayLoadedAd so that both dismissal and a
                    // failed show still close the screen.
                    AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            BackScreen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                            BackScreen();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            AdmobApplication.admobApp.mInterstitialAd = null;
                        }
                    });
                    AdmobApplication.admobApp.displayLoadedAd(this);
                } else if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded()) {
                    AdmobApplication.admobApp.ShowFBLoadedAd();
                } else {
                    BackScreen();
                }
            } else {
                BackScreen();
            }
        }else
        {

            // Facebook mode tries only the Facebook interstitial.
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded()) {
                AdmobApplication.admobApp.ShowFBLoadedAd();
            } else {
                BackScreen();
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order; the Explode
        // transition plays when the activity is left through a scene transition.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());
        setContentView(R.layout.activity_detail);
        mMo_App_Detail_Activity = this;
        mProgress = findViewById(R.id.progressBar);
        //going back button
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(R.string.detail);
        }
        Intent intent = getIntent();
        if (intent != null) {
            mPackageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            // mDay becomes 0 when the extra is missing.
            mDay = intent.getIntExtra(EXTRA_DAY, 0);
            ((TextView) findViewById(R.id.pkg_name)).setText(mPackageName);

            ImageView mImageView = findViewById(R.id.icon);
            Drawable icon = AppUtil.getPackageIcon(this, mPackageName);
            // Glide loads the icon drawable into the header with a cross-fade.
            Glide.with(this)
                    .load(icon)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mImageView);

            findViewById(R.id.detail_rel).setOnClickListener(v -> {
                showInstalledAppDetails();
            });
            ((TextView) findViewById(R.id.name)).setText(AppUtil.parsePackageName(getPackageManager(), mPackageName));
            mTime = findViewById(R.id.time);
            // Null when the package has no launcher entry; ConformOpenDialog shows a toast in that
            // case.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mPackageName);
                findViewById(R.id.open_rel).setOnClickListener(v -> {
                    ConformOpenDialog(launchIntent);
                });

            RecyclerView recycler= findViewById(R.id.list);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            // The adapter must exist before TimelineInBackground starts, because its onPostExecute
            // calls mAdapter.setItems; mTime is looked up above for the same reason.
            recycler.setAdapter(mAdapter = new MyAdapter());
            TimelineInBackground(this, mPackageName);
            // Looked up before DataUsageInBackground starts, which writes the totals into it.
            mData = findViewById(R.id.data);
            DataUsageInBackground(mPackageName);

            final int colorPrimary = getResources().getColor(R.color.colorPrimary);
            // Palette generates asynchronously from a bitmap of the icon; the callback uses the
            // vibrant swatch color, or colorPrimary when there is no palette or swatch.
            Palette.from(App_Update_Checker_New_Activity.drawableToBitmap(AppUtil.getPackageIcon(this, mPackageName))).generate(palette -> {
                int targetColor = colorPrimary;
                if (palette != null) {
                    Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                    if (vibrantSwatch != null) {
                        targetColor = vibrantSwatch.getRgb();
                    }
                }
                // Coloring the status bar needs translucent status cleared and system-bar
                // background drawing enabled; any failure here, such as a missing action bar, is
                // swallowed so the progress bar below is still tinted.
                try {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(targetColor));
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(targetColor);
                } catch (Exception ignored) {
                }
                mProgress.getIndeterminateDrawable().setColorFilter(targetColor, PorterDuff.Mode.SRC_IN);
            });

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose ignore and more items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }
    /**
     * Adapter over the rows built by TimelineInBackground; row kinds differ by padding and prefix:
     * resumed opens a session, paused closes it, and type -1 shows the session length between
     * them.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<AppItem> mData = new ArrayList<>();
        /**
         * Swaps in the new list reference and redraws every row.
         */
        void setItems(List<AppItem> items) {
            mData = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(getLayoutInflater().inflate(R.layout.item_detail, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            final AppItem data = mData.get(i);
            // Default row text is the event timestamp, time then date; a new formatter is created
            // on each bind.
            String time = new SimpleDateFormat(" HH:mm:ss  dd.MM.yyyy", Locale.getDefault()).format(new Date(data.mEventTime));
            if (data.mEventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                myViewHolder.itemLayout.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(4));
            }else
            if (data.mEventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                myViewHolder.itemLayout.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), 0);
            }else
            if (data.mEventType == -1) {
                myViewHolder.itemLayout.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(4));
                // Group rows show the formatted mUsageTime in place of the timestamp.
                time = AppUtil.formatMilliSeconds(data.mUsageTime);
            }
            // Html.fromHtml turns the font tag from getPrefix into a colored marker in front of
            // the time.
            myViewHolder.eventText.setText(Html.fromHtml(getPrefix(data.mEventType) + " " + time));
        }

        /**
         * Returns a green top bracket for resumed events, a green bottom bracket for paused ones,
         * and a red marker for any other type, including the -1 group rows.
         */
        private String getPrefix(int eventType) {
            switch (eventType) {
                case UsageEvents.Event.ACTIVITY_RESUMED:
                     return "<font color='#a6c64c'>┏ </font>";

                case UsageEvents.Event.ACTIVITY_PAUSED:
                    return "<font color='#a6c64c'>┗ </font>";
            }
            return "<font color='#c80003'>┣  </font>";
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Holds the event text and container views, found once for each inflated row.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView eventText;
            LinearLayout itemLayout;

            MyViewHolder(View itemView) {
                super(itemView);
                eventText = itemView.findViewById(R.id.event);
                itemLayout = itemView.findViewById(R.id.layout);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if(mMo_App_Detail_Activity != null) {
                mMo_App_Detail_Activity = null;
            }
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.FBNativeDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes after the window transition, unlike BackScreen, which
                // suppresses the animation and is reached through the ad logic.
                supportFinishAfterTransition();
                return true;

            case R.id.ignore: {
                // Adds the package to the ignore store and returns result code 1 to the caller;
                // with an empty or null package name nothing happens, yet the item is still
                // reported as handled.
                if (!TextUtils.isEmpty(mPackageName)) {
                    DbIgnoreExecutor.getInstance().insertItem(mPackageName);
                    setResult(1);
                    Toast.makeText(this, R.string.ignore_success, Toast.LENGTH_SHORT).show();
                }
            }
            return true;

            case R.id.more:
                // Opens App info directly, without the confirmation dialog.
                openDetail();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp = (AdmobApplication) this.getApplication();
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    try {
                        AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                        loadNativeBanner();
                        loadInterstitial();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                    loadFBInterstitial();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
