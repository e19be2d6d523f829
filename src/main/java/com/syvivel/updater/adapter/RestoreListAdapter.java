/*
 * Feeds a list view with the APK files found in the backup folder and records which of them are
 * checked. The list is shown without filtering, so positions index apk_list directly; checked
 * files are held by object in a set and returned in list order.
 */
package com.syvivel.updater.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvivel.updater.R;
import com.syvivel.updater.appbackuprestore.model.R_Data_File;
import com.syvivel.updater.classes.AppHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per saved APK: file name, size and date.
 */
public class RestoreListAdapter extends BaseAdapter {

    private final Context context;
    private final List<R_Data_File> apk_list;
    /**
     * R_Data_File does not override equals, so entries match by object identity.
     */
    private final Set<R_Data_File> selected = new HashSet<>();

    public RestoreListAdapter(Context context, List<R_Data_File> apk_list) {
        this.context = context;
        this.apk_list = apk_list;
    }

    @Override
    public int getCount() {
        return apk_list.size();
    }

    @Override
    public R_Data_File getItem(int position) {
        return apk_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.restorelist_item, parent, false);
        }
        // Size and date are read from the file when the row is drawn, so a file deleted since the
        // scan shows a length of 0.
        File file = getItem(position).getFile();
        ((TextView) convertView.findViewById(R.id.restore_name_tv)).setText(file.getName());
        ((TextView) convertView.findViewById(R.id.restore_detail_tv)).setText(
                Formatter.formatShortFileSize(context, file.length()) + "  " + AppHelp.setDateFormat(file.lastModified()));
        return convertView;
    }

    /**
     * The chosen files, in list order.
     */
    public List<R_Data_File> getSelected() {
        List<R_Data_File> list = new ArrayList<>();
        for (R_Data_File apk : apk_list) {
            if (selected.contains(apk)) {
                list.add(apk);
            }
        }
        return list;
    }

    public void setSelected(int position, boolean checked) {
        if (checked) {
            selected.add(getItem(position));
        } else {
            selected.remove(getItem(position));
        }
    }

    public void selectAll() {
        // Checks every file, since this list is never narrowed.
        selected.addAll(apk_list);
    }

    public void resetSelected() {
        selected.clear();
    }
}
