/*
 * Shows how long each app was in the foreground during the period picked in a spinner. The spinner
 * position is kept in mDay. Each load reads mDay and fetches items from DataManager in
 * BackgroundTask's doInBackground, then hands them to the inner adapter in onPostExecute. Before
 * any load, the usage-stats app op is checked; without it, a dialog offers the system usage access
 * screen, and coming back from that screen retries the load. mLoads numbers the loads so that
 * results arriving late are dropped.
 */
package com.syvivel.updater.appmonitor.App_Mo_ui;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvivel.updater.R;
import com.syvivel.updater.activity.BackgroundTask;
import com.syvivel.updater.appmonitor.App_Mo_Data.AppItem;
import com.syvivel.updater.appmonitor.App_Mo_Data.DataManager;
import com.syvivel.updater.appmonitor.App_Mo_util.AlarmUtil;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.service.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps used in the chosen period with their foreground time, most used first. Screens opened
 * from here that return result 1 reload the list.
 */
public class AppMonitor_Activity extends AppCompatActivity {
    /**
     * Request code for the system usage access screen. onActivityResult reloads for it whatever
     * result comes back, because loadApps reads the grant again anyway.
     */
    private static final int REQUEST_USAGE_ACCESS = 2;

    /**
     * Spinner position of the chosen period, starting at 0. Each load copies it, and the detail
     * screen receives it as EXTRA_DAY.
     */
    private int mDay;
    /**
     * Count of loads started so far. A finished load applies its items only if its number is still
     * the latest.
     */
    private int mLoads;
    /**
     * Created in onCreate before the first load, because every load's result goes straight into
     * it.
     */
    private MyAdapter mAdapter;

    /**
     * True only when the usage-stats op is MODE_ALLOWED for this uid and package. Any other mode,
     * including the default one, counts as no access.
     */
    private boolean hasUsageAccess() {
        AppOpsManager manager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        return manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Only the latest load fills the list, so a slower earlier one cannot overwrite it.
     */
    private void loadApps() {
        // Without access nothing is loaded and the list keeps what it shows. The dialog comes back
        // on every attempt until access is granted.
        if (!hasUsageAccess()) {
            showUsageAccessDialog();
            return;
        }
        // The load number and the period are copied into finals before the task starts, so later
        // spinner changes cannot change what this load fetches. Example: loads 1 and 2 start; if
        // load 1 finishes last, mLoads is 2 and its items are dropped.
        final int load = ++mLoads;
        final int day = mDay;
        new BackgroundTask(this) {
            List<AppItem> items;

            @Override
            public void doInBackground() {
                items = DataManager.getInstance().getApps(AppMonitor_Activity.this, day);
            }

            @Override
            public void onPostExecute() {
                if (load == mLoads) {
                    mAdapter.setItems(items);
                }
            }
        }.execute();
    }

    private void showUsageAccessDialog() {
        // Reuses the shared confirm layout and rewrites its header, message and button texts.
        Dialog accessDialog = new Dialog(this, R.style.TransparentBackground);
        accessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accessDialog.setContentView(R.layout.dialog_phone_detail);
        Button btnAllow = accessDialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btnCancel = accessDialog.findViewById(R.id.dialog_conform_btn_no);
        ((TextView) accessDialog.findViewById(R.id.dialog_conform_txt_header)).setText("Usage Access");
        ((TextView) accessDialog.findViewById(R.id.dialog_conform_txt_message)).setText("App Monitor needs usage access to show how long each app is used.\n\nOpen the usage access settings?");
        btnAllow.setText("Continue");
        btnCancel.setText("Cancel");

        // Dismisses before leaving so the dialog is no longer on screen when the user comes back.
        // The result returns under REQUEST_USAGE_ACCESS.
        btnAllow.setOnClickListener(v -> {
            accessDialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_USAGE_ACCESS);
        });
        btnCancel.setOnClickListener(v -> accessDialog.dismiss());
        accessDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the usage access screen whatever its result, and after any screen that
        // returns 1 (the settings or a detail page). Example: back from usage access with access
        // still denied, loadApps shows the dialog again.
        if (requestCode == REQUEST_USAGE_ACCESS || resultCode == 1) {
            loadApps();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_monitor);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.monitor_title);
        }
        AlarmUtil.setAlarm(this);

        Spinner sort = findViewById(R.id.sort);
        sort.setAdapter(ArrayAdapter.createFromResource(this, R.array.monitor_periods, android.R.layout.simple_spinner_dropdown_item));
        sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's first report is position 0, which equals the initial mDay, so it
                // does not start a second load beside the one at the end of onCreate.
                if (position != mDay) {
                    mDay = position;
                    loadApps();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RecyclerView recycler = findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setEmptyView(findViewById(R.id.empty));
        // The adapter must exist before loadApps runs, since a load's result is given straight to
        // mAdapter.
        recycler.setAdapter(mAdapter = new MyAdapter());
        loadApps();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monitor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (menuItem.getItemId() == R.id.settings) {
            // Request code 1 is shared with the detail screens. Only a resultCode of 1 triggers
            // the reload.
            startActivityForResult(new Intent(this, SettingsActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rows for the current AppItem list. It starts empty, so getItemCount is 0 until a load
     * delivers.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<AppItem> mData = new ArrayList<>();

        /**
         * Takes the list as given, without copying it, and rebinds every row.
         */
        void setItems(List<AppItem> items) {
            mData = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(getLayoutInflater().inflate(R.layout.item_app, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            final AppItem item = mData.get(i);
            // Packages that are no longer installed get the default icon from AppUtil, so their
            // rows still bind.
            myViewHolder.icon.setImageDrawable(AppUtil.getPackageIcon(AppMonitor_Activity.this, item.mPackageName));
            myViewHolder.name.setText(item.mName);
            // formatMilliSeconds drops the milliseconds and does not wrap the hours.
            myViewHolder.time.setText(AppUtil.formatMilliSeconds(item.mUsageTime));
            myViewHolder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(AppMonitor_Activity.this, Mo_App_Detail_Activity.class);
                intent.putExtra(Mo_App_Detail_Activity.EXTRA_PACKAGE_NAME, item.mPackageName);
                // mDay is read when the row is tapped, so it is the period chosen at that moment,
                // even if the list on screen is from an earlier period that a load is still
                // replacing.
                intent.putExtra(Mo_App_Detail_Activity.EXTRA_DAY, mDay);
                // A result of 1 from the detail screen reloads this list.
                startActivityForResult(intent, 1);
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView time;

            MyViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
                time = itemView.findViewById(R.id.time);
            }
        }
    }
}
