/*
 * Lists the packages stored in DbIgnoreExecutor, each with its icon, label and package name, and
 * lets the user remove entries one at a time. The list is read once in onCreate and handed to the
 * adapter. The adapter deletes from the database and from that same list together, so the two stay
 * in step. Icons and labels come from AppUtil, so packages that are no longer installed still
 * show, under their package name and the default icon.
 */
package com.syvivel.updater.appmonitor.App_Mo_ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvivel.updater.R;
import com.syvivel.updater.appmonitor.App_Mo_db.DbIgnoreExecutor;
import com.syvivel.updater.appmonitor.App_Mo_util.AppUtil;
import com.syvivel.updater.service.RecyclerView;

import java.util.List;

/**
 * The ignored packages. Removing one sets result 1, which SettingsActivity passes on so the usage
 * list reloads.
 */
public class IgnoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.monitor_ignore_list);
        }

        RecyclerView recycler = findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setEmptyView(findViewById(R.id.empty));
        // The adapter removes entries from this list in place, so getAllItems must return a list
        // that allows removal.
        recycler.setAdapter(new MyAdapter(DbIgnoreExecutor.getInstance().getAllItems()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * The same list object the adapter was given; row positions index straight into it.
         */
        private final List<String> mData;

        MyAdapter(List<String> items) {
            mData = items;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new MyViewHolder(getLayoutInflater().inflate(R.layout.item_ignore, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
            final String packageName = mData.get(i);
            myViewHolder.icon.setImageDrawable(AppUtil.getPackageIcon(IgnoreActivity.this, packageName));
            myViewHolder.name.setText(AppUtil.parsePackageName(getPackageManager(), packageName));
            myViewHolder.packageName.setText(packageName);
            myViewHolder.remove.setOnClickListener(v -> {
                // The position is read at click time because removals above this row shift it away
                // from the i it was bound with. Example: rows 0 to 2, row 0 removed; the old row 2
                // now answers 1.
                int position = myViewHolder.getAdapterPosition();
                DbIgnoreExecutor.getInstance().deleteItem(packageName);
                mData.remove(position);
                // notifyItemRemoved animates just this row out instead of rebinding every row.
                notifyItemRemoved(position);
                // Set again on every removal; the result stays 1 however many entries go.
                setResult(1);
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView packageName;
            View remove;

            MyViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
                packageName = itemView.findViewById(R.id.pkg_name);
                remove = itemView.findViewById(R.id.remove);
            }
        }
    }
}
