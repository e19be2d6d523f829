/*
 * Reads this app's label and version name from the package manager and shows them in two text
 * views.
 */
package com.syvivel.updater.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivel.updater.R;

/**
 * Shows this app's name and version, as the package manager reports them.
 */
public class AppInformation extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);

        TextView appNameText = findViewById(R.id.app_name_tv);
        TextView versionText = findViewById(R.id.app_version_tv);
        PackageManager pm = getPackageManager();
        // The label is resolved through the package manager, so it shows the app name as the
        // system displays it.
        appNameText.setText(getApplicationInfo().loadLabel(pm));
        try {
            // Flags 0 asks for no extra data; if the lookup fails, the version view keeps whatever
            // text the layout gave it.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionText.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
