/*
 * Shows installed apps as RecyclerView rows, one per item in the supplied list. Each row shows the
 * app name, package name, installed version read from PackageManager and an icon loaded through
 * Glide. Tapping a row stores that item's package info in the static AppHelp.selected_package_info
 * and then starts InstalledSystemApps_ApkInfo_Activity with no extras, so the shared field is set
 * before the new screen opens.
 */
package com.syvivel.updater.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.syvivel.updater.R;
import com.syvivel.updater.activity.InstalledSystemApps_ApkInfo_Activity;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.classes.AllMySoftwareClass;
import com.syvivel.updater.classes.AppHelp;

import java.util.List;

public class InstalledAppsAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 1;
    private final Context mContext;
    /**
     * The list is typed as Object, but binding casts every element to AllMySoftwareClass, so any
     * other element type throws ClassCastException.
     */
    private final List<Object> mRecyclerViewItems;

    public InstalledAppsAdsAdapter(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        MenuItemViewHolder appAdHolder = (MenuItemViewHolder) holder;

        final AllMySoftwareClass uac = (AllMySoftwareClass) mRecyclerViewItems.get(position);


        final String app_name = uac.app_name.trim();
        final String package_name = uac.app_package.trim();
        // The version stays empty when the package cannot be found, because that lookup failure is
        // caught and ignored below.
        String version = "";

        try {
            // Flags of 0 ask for basic package info only, which is enough to read versionName.
            version = mContext.getPackageManager().getPackageInfo(package_name, 0).versionName;
        } catch (PackageManager.NameNotFoundException e){
        }

        // Glide loads the icon in the background into this holder's ImageView, caching it on disk
        // and cross-fading it in.
        Glide.with(mContext)
                .load(AppUtil.getPackageIcon(mContext, package_name))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(appAdHolder.iconView);

        appAdHolder.appNameView.setText(app_name);
        appAdHolder.packageNameView.setText(package_name);
        appAdHolder.versionView.setText(version);

        // A new listener is set on each bind, so a recycled row always opens the item it currently
        // shows.
        appAdHolder.rowLayout.setOnClickListener(view -> {
            // The item is passed through this shared static field rather than the Intent, so it
            // must be assigned before the activity starts.
            AppHelp.selected_package_info = uac.packageInfo;
            ApkInfoScreen();
        });

    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so onCreateViewHolder ignores viewType.
        return MENU_ITEM_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies its layout params.
        View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apklist_item, parent, false);
        return new MenuItemViewHolder(menuItemLayoutView);
    }

    /**
     * overridePendingTransition(0, 0) turns off the transition animation, and the cast requires
     * mContext to be an Activity.
     */
    private void ApkInfoScreen() {
        Intent upt = new Intent(mContext, InstalledSystemApps_ApkInfo_Activity.class);
        mContext.startActivity(upt);
        ((Activity) mContext).overridePendingTransition(0, 0);
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView appNameView;
        TextView packageNameView;
        TextView versionView;
        RelativeLayout rowLayout;

        MenuItemViewHolder(View view) {
            super(view);
            rowLayout = itemView.findViewById(R.id.app_row_main_layout);
            iconView = itemView.findViewById(R.id.icon_iv);
            appNameView = itemView.findViewById(R.id.appname);
            packageNameView = itemView.findViewById(R.id.package_tv);
            versionView = itemView.findViewById(R.id.version_tv);
        }
    }
}
