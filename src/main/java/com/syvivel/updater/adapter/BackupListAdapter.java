/*
 * Feeds a list view with installed apps offered for backup and records which of them are checked.
 * app_list is the full list and shown_list is what the filter last published; positions from the
 * view always index shown_list. Checked apps are held by object in a set, so they survive
 * filtering, and getSelected returns them in app_list order whatever is currently shown.
 */
package com.syvivel.updater.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvivel.updater.R;
import com.syvivel.updater.appbackuprestore.model.B_Data_File;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per app. Positions count the rows shown, which the filter narrows by app name.
 */
public class BackupListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<B_Data_File> app_list;
    private List<B_Data_File> shown_list;
    /**
     * B_Data_File does not override equals, so entries match by object identity.
     */
    private final Set<B_Data_File> selected = new HashSet<>();

    public BackupListAdapter(Context context, List<B_Data_File> app_list) {
        this.context = context;
        this.app_list = app_list;
        // Until the first filter result, shown_list is the same list object the caller passed in.
        this.shown_list = app_list;
    }

    @Override
    public int getCount() {
        return shown_list.size();
    }

    @Override
    public B_Data_File getItem(int position) {
        return shown_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in shown_list, so they change whenever the filter does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; every field is set on each call so that a reused row never keeps the
        // previous app's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.backuplist_item, parent, false);
        }
        B_Data_File app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.backup_icon_iv)).setImageDrawable(app.getApp_icon());
        ((TextView) convertView.findViewById(R.id.backup_appname_tv)).setText(app.getApp_name());
        ((TextView) convertView.findViewById(R.id.backup_version_tv)).setText(app.getVersion_name());
        convertView.findViewById(R.id.backup_exist_tv).setVisibility(app.isBackup_exist() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * The chosen apps, in list order.
     */
    public List<B_Data_File> getSelected() {
        List<B_Data_File> list = new ArrayList<>();
        // Walking app_list rather than the set gives a fixed order, and checked apps hidden by the
        // filter are still returned.
        for (B_Data_File app : app_list) {
            if (selected.contains(app)) {
                list.add(app);
            }
        }
        return list;
    }

    public void setSelected(int position, boolean checked) {
        if (checked) {
            // The position counts rows in shown_list, so it picks the app on screen even while
            // filtered.
            selected.add(getItem(position));
        } else {
            selected.remove(getItem(position));
        }
    }

    public void selectAll() {
        // Adds only the apps now shown; apps filtered out keep their previous state.
        selected.addAll(shown_list);
    }

    public void resetSelected() {
        selected.clear();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query is treated as empty, which every name contains, so clearing the
                // filter brings back every app.
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                List<B_Data_File> list = new ArrayList<>();
                for (B_Data_File app : app_list) {
                    // Matches anywhere in the name, ignoring case: "ca" matches both "Camera" and
                    // "Calculator" after lowering both sides.
                    if (app.getApp_name().toLowerCase().contains(query)) {
                        list.add(app);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering has run in the background; the
                // list is swapped whole, so the view never sees it half-built.
                shown_list = (List<B_Data_File>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
