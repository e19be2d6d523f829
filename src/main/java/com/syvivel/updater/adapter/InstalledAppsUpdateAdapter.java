/*
 * Lists apps that have updates in a RecyclerView, backed by a mutable ArrayList of UpdateAppsClass
 * that this adapter edits. Each row shows name, package, installed version and a Glide-loaded
 * icon. Callers change rows through removeItem and updateData, and each of these sends a
 * single-item change notice rather than a full refresh. Tapping a row puts the item's pkg_info
 * into AppHelp.selected_package_info and then starts App_ApkInfo_Activity with no extras.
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
import com.syvivel.updater.activity.App_ApkInfo_Activity;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.UpdateAppsClass;

import java.util.ArrayList;

public class InstalledAppsUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private final Context mContext;
    /**
     * The adapter mutates this list in place, so the caller shares it and sees every removal and
     * append.
     */
    private final ArrayList<UpdateAppsClass> mRecyclerViewItems;

    public InstalledAppsUpdateAdapter(Context context, ArrayList<UpdateAppsClass> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        MenuItemViewHolder appAdHolder = (MenuItemViewHolder) holder;

        final UpdateAppsClass uas = mRecyclerViewItems.get(position);

        final String app_name = uas.app_name.trim();
        final String package_name = uas.app_package.trim();
        // The version stays empty when the package is not installed, because that lookup failure
        // is caught and ignored below.
        String version = "";

        try {
            version = mContext.getPackageManager().getPackageInfo(package_name, 0).versionName;
        } catch (PackageManager.NameNotFoundException e){
        }

        // The icon loads in the background, is cached on disk and fades into the recycled
        // ImageView.
        Glide.with(mContext)
                .load(AppUtil.getPackageIcon(mContext, package_name))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(appAdHolder.iconView);

        appAdHolder.appNameView.setText(app_name);
        appAdHolder.packageNameView.setText(package_name);
        appAdHolder.versionView.setText(version);

        // The listener is reset on every bind, so a reused holder opens the item it currently
        // shows.
        appAdHolder.rowLayout.setOnClickListener(view -> {
            // The selection travels through this static field, not the Intent, so it is assigned
            // before the activity starts.
            AppHelp.selected_package_info = uas.pkg_info;
            ApkInfoScreen();
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means every row uses the same layout.
        return MENU_ITEM_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apklist_item, parent, false);
        return new MenuItemViewHolder(menuItemLayoutView);
    }

    /**
     * Position must lie between 0 and size-1, or ArrayList throws IndexOutOfBoundsException.
     * Notifying only this index lets RecyclerView animate the removal and shift later rows.
     */
    public void removeItem(int position) {
        mRecyclerViewItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The item is always appended at the end. With three rows it lands at index 3 and
     * notifyItemInserted(3) is sent.
     */
    public void updateData(UpdateAppsClass uac, int position) {
        mRecyclerViewItems.add(mRecyclerViewItems.size(), uac);
        notifyItemInserted(mRecyclerViewItems.size() - 1);
    }

    /**
     * overridePendingTransition(0, 0) turns off the animation, and the cast requires mContext to
     * be an Activity.
     */
    private void ApkInfoScreen() {
        Intent upt = new Intent(mContext, App_ApkInfo_Activity.class);
        mContext.startActivity(upt);
        ((Activity) mContext).overridePendingTransition(0, 0);
    }

    /**
     * Holds the row's child views, found once when the layout is inflated.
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
