/*
 * Lets the user back up installed apps and manage the saved copies, using two panels that the flip
 * tab switches between. The backup panel lists user-installed packages. Selected packages have
 * their APK copied into B_Folder_Detail.BACKUP_FOLDER. The restore panel lists the saved APKs from
 * Utils.loadBackupAPK, which can be installed, shared or deleted. Both lists use modal
 * multi-select, and the listeners mirror each row check into the adapter's own selection. That
 * adapter selection is what the backup, restore and delete actions read. Adapters are rebuilt on
 * every load, onResume reloads both lists, and the shared deleteMode and taskRunning flags steer
 * the dialogs and guard reloads.
 */
package com.syvivel.updater.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;

import com.syvivel.updater.R;
import com.syvivel.updater.adapter.BackupListAdapter;
import com.syvivel.updater.adapter.RestoreListAdapter;
import com.syvivel.updater.appbackuprestore.model.B_Data_File;
import com.syvivel.updater.appbackuprestore.model.B_Folder_Detail;
import com.syvivel.updater.appbackuprestore.model.R_Data_File;
import com.syvivel.updater.appbackuprestore.model.Utils;
import com.syvivel.updater.classes.AppHelp;
import com.syvivel.updater.classes.InternetConnection;
import com.jem.fliptabs.FlipTab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyApp_Backup_Activity extends AppCompatActivity {

    /**
     * Taken from the application context in onCreate and used by the loader to enumerate packages,
     * load labels and load icons.
     */
    private PackageManager pm;
    /**
     * Holds the latest created instance, assigned in onCreate and never cleared in this class.
     */
    public static Activity app_backup_activity;
    /**
     * Stays null until the first app-list load finishes, because it is only assigned in
     * AppListLoaderBackground's onPostExecute; the search listener relies on catching the
     * resulting exception before then.
     */
    public BackupListAdapter bAdapter;
    private ListView listView_backup_app_list, listView_appbackup;
    private LinearLayout lyt_not_found;
    RelativeLayout relScanAnim, relAppBackup, relBackupAppList;
    /**
     * Replaced on each refreshList call; its size decides whether the empty-state layout shows.
     */
    private List<R_Data_File> apkList = new ArrayList<>();

    SearchView searchView;
    /**
     * Set while an app-list load is in flight so refresh refuses to start a second one; cleared in
     * onPostExecute on both the success and failure paths.
     */
    private boolean taskRunning = false;
    /**
     * Check-all state for the backup list; it persists across action modes and is what
     * onDestroyActionMode re-applies to every row.
     */
    private boolean mode_appbackup_checkall = false;
    /**
     * Action mode for the backup list: the check-all item toggles every row, and the backup item
     * hands the adapter's current selection to FileSaveTaskBackground.
     */
    @SuppressLint("NewApi")
    private final AbsListView.MultiChoiceModeListener multiChoiceModeListener_Appbackup = new AbsListView.MultiChoiceModeListener() {
        @SuppressLint({"NewApi", "NonConstantResourceId"})
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_check_all:
                    toogleAppBackupCheckAll();
                    return true;
                case R.id.action_backup:
                    FileSaveTaskBackground(bAdapter.getSelected());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Title comes from the ListView's checked count, while the adapter keeps its own
            // per-position selection that the backup action reads.
            mode.setTitle(listView_appbackup.getCheckedItemCount() + " selected");
            bAdapter.setSelected(position, checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.backup_context_menu, menu);
            // The title set here is overwritten by the "N selected" text as soon as a row's state
            // changes.
            mode.setTitle(listView_appbackup.getCheckedItemCount() + " conversation selected");
            act_mode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Rows are set back to the last check-all state, but the adapter selection is cleared
            // right after, so nothing stays selected for a later backup.
            for (int i = 0; i < bAdapter.getCount(); i++) {
                listView_appbackup.setItemChecked(i, mode_appbackup_checkall);
            }
            bAdapter.resetSelected();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed; the menu inflated in
            // onCreateActionMode is kept as is.
            return false;
        }
    };
    FlipTab flipTab;
    /**
     * Check-all state for the restore list, flipped by toogleCheckAll; it is not reset when the
     * action mode ends.
     */
    private boolean mode_checkall = false;
    public RestoreListAdapter rAdapter;
    /**
     * Chooses whether ConformDeleteSelectedDialog builds and runs a delete or a restore; it must
     * be set before that dialog is opened and is read again when its button is pressed.
     */
    boolean deleteMode = false;
    private ActionMode act_mode = null;
    /**
     * Action mode for the saved-APK list; restore and delete both open the same confirmation
     * dialog, and deleteMode tells the dialog which one to perform.
     */
    private final AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_check_all:
                    toogleCheckAll();
                    return true;
                case R.id.action_restore:
                    deleteMode = false;
                    ConformDeleteSelectedDialog(rAdapter.getSelected());
                    return true;
                case R.id.action_delete:
                    deleteMode = true;
                    ConformDeleteSelectedDialog(rAdapter.getSelected());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            mode.setTitle(listView_backup_app_list.getCheckedItemCount() + " selected");
            rAdapter.setSelected(position, checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.restore_context_menu, menu);
            mode.setTitle(listView_backup_app_list.getCheckedItemCount() + " conversation selected");
            act_mode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Only the adapter selection is cleared here; the ListView's own check states are left
            // to the framework.
            rAdapter.resetSelected();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };
    /**
     * Closes the activity with no exit animation; onBackPressed routes through this.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    @SuppressLint("NewApi")
    private void setAppBackupMultipleChoice() {
        listView_appbackup.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Modal multi-choice means a long press starts the action mode handled by
        // multiChoiceModeListener_Appbackup.
        listView_appbackup.setMultiChoiceModeListener(multiChoiceModeListener_Appbackup);
    }

    /**
     * Flips the flag. Rows are checked first, and each call fires
     * onItemCheckedStateChanged; selectAll/resetSelected then sets the whole adapter selection to
     * match.
     */
    private void toogleAppBackupCheckAll() {
        mode_appbackup_checkall = !mode_appbackup_checkall;
        for (int i = 0; i < bAdapter.getCount(); i++) {
            listView_appbackup.setItemChecked(i, mode_appbackup_checkall);
        }
        if (mode_appbackup_checkall) {
            bAdapter.selectAll();
        } else {
            bAdapter.resetSelected();
        }
    }

    /**
     * Same pattern as toogleAppBackupCheckAll but for the saved-APK list: starting from false, the
     * first call checks every row and selects all, and the second unchecks them and clears the
     * selection.
     */
    private void toogleCheckAll() {
        mode_checkall = !mode_checkall;
        for (int i = 0; i < rAdapter.getCount(); i++) {
            listView_backup_app_list.setItemChecked(i, mode_checkall);
        }
        if (mode_checkall) {
            rAdapter.selectAll();
        } else {
            rAdapter.resetSelected();
        }
    }

    /**
     * Entry point for reloading installed apps; while a load is running it only shows a toast, so
     * two loads never overwrite bAdapter at once.
     */
    public void refresh(boolean message) {
        if (taskRunning) {
            Toast.makeText(this, "Task still running", Toast.LENGTH_SHORT).show();
        } else {
            AppListLoaderBackground(message);
        }
    }
    /**
     * Builds the backup list in two steps: doInBackground collects package details into a
     * task-local list and records success or failure, and onPostExecute sorts the list, marks
     * existing backups and installs a fresh adapter. The message flag only controls the closing
     * "Refresh finished" toast.
     */
    private void AppListLoaderBackground(final boolean message) {
        taskRunning = true;
        new BackgroundTask(this) {
            private List<B_Data_File> app_list = new ArrayList<>();
            private String status = "";
            @Override
            public void doInBackground() {
                try {
                    app_list.clear();
                    // GET_PERMISSIONS makes each PackageInfo carry its permission data, which is
                    // kept on the item and later handed to the info screen via AppHelp.
                    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    B_Data_File file_detail;
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        // Packages whose FLAG_SYSTEM bit is set are skipped, so only
                        // user-installed apps are listed.
                        if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                            file_detail = new B_Data_File();
                            file_detail.setPackageInfo(packageInfo);
                            file_detail.setApp_name(packageInfo.applicationInfo.loadLabel(pm).toString());
                            file_detail.setPackgae_name(packageInfo.packageName);
                            String version = "";
                            try {
                                // The version name is fetched with a second lookup; if the package
                                // disappeared meanwhile, the empty string is kept rather than
                                // failing the whole load.
                                version = getPackageManager().getPackageInfo(packageInfo.packageName, 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            file_detail.setVersion_name(version);
                            file_detail.setVersion_code(packageInfo.versionCode);
                            file_detail.setApp_icon(packageInfo.applicationInfo.loadIcon(pm));
                            // publicSourceDir points at the installed APK, which is the file later
                            // copied by FileSaveTaskBackground.
                            file_detail.setFile(new File(packageInfo.applicationInfo.publicSourceDir));
                            app_list.add(file_detail);
                        }
                    }
                    status = "success";
                } catch (Exception e) {
                    // Any exception discards the whole partial list, since onPostExecute only uses
                    // app_list on success.
                    status = "failed";
                }
            }

            @Override
            public void onPostExecute() {
                if (status.equals("success")) {
                    // Case-insensitive ordering by label: "apple", "Banana", "cherry" stay in that
                    // order instead of uppercase names sorting first.
                    Collections.sort(app_list, new Comparator<B_Data_File>() {
                        @Override
                        public int compare(B_Data_File o1, B_Data_File o2) {
                            return o1.getApp_name().toLowerCase().compareTo(o2.getApp_name().toLowerCase());
                        }
                    });
                    // Utils.backupExistChecker receives the sorted list and its result replaces
                    // app_list, so the adapter shows whatever it returns.
                    app_list = Utils.backupExistChecker(app_list, MyApp_Backup_Activity.this);
                    bAdapter = new BackupListAdapter(MyApp_Backup_Activity.this, app_list);
                    // Choice mode and listener are set each time a new adapter is attached, before
                    // setAdapter.
                    setAppBackupMultipleChoice();
                    listView_appbackup.setAdapter(bAdapter);
                } else {
                    Toast.makeText(MyApp_Backup_Activity.this, "Failed load your applications!", Toast.LENGTH_SHORT).show();
                }
                taskRunning = false;
                if (message) {
                    Toast.makeText(MyApp_Backup_Activity.this, "Refresh finished", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
    /**
     * Copies each selected APK into the backup folder under "<app name>_<version name>.apk". For
     * example, an app named Notes with version 1.2 becomes Notes_1.2.apk, and an existing file
     * with that name is overwritten.
     */
    private void FileSaveTaskBackground(final List<B_Data_File> app_list) {
        new BackgroundTask(this) {
            File efolder;
            // Sticky across items: once any copy fails, the run is reported as failed even if
            // later copies succeed.
            boolean failed;
            @Override
            public void doInBackground() {
                for (int i = 0; app_list.size() > i; i++) {
                    String app_name = app_list.get(i).getApp_name() + "_" + app_list.get(i).getVersion_name() + ".apk";
                    File folder = new File(B_Folder_Detail.BACKUP_FOLDER);
                    // The folder check runs for every item, so the folder is recreated if it
                    // vanishes mid-run.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File backupFile = new File(folder.getPath() + "/" + app_name);
                    // The APK is opened first, so one that can't be read leaves no file behind.
                    try (InputStream in = new FileInputStream(app_list.get(i).getFile())) {
                        backupFile.createNewFile();
                        try (OutputStream out = new FileOutputStream(backupFile)) {
                            byte[] buffer = new byte[1024];
                            int read;
                            // Copies in 1 KB chunks until read signals end of file with -1.
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    // Only set inside the loop, so it stays null when the selection list was
                    // empty.
                    efolder = folder;
                }
            }

            @Override
            public void onPostExecute() {
                // The failure toast appears when the selection was empty or a copy failed.
                if (efolder != null && !failed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyApp_Backup_Activity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Backup Completed");
                    builder.setMessage("App Location: " + B_Folder_Detail.BACKUP_FOLDER);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the selection and reloads the installed-app list so the
                            // backup markers reflect the new files.
                            bAdapter.resetSelected();
                            bAdapter.notifyDataSetChanged();
                            refresh(false);
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else {
                    Toast.makeText(MyApp_Backup_Activity.this, "App backup failed", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Reloads saved APKs from Utils.loadBackupAPK and attaches a new RestoreListAdapter, so any
     * previous selection is discarded. The "not found" layout shows exactly when the loaded list
     * is empty.
     */
    public void refreshList() {
        apkList = Utils.loadBackupAPK(this);
        rAdapter = new RestoreListAdapter(this, apkList);
        listView_backup_app_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_backup_app_list.setMultiChoiceModeListener(multiChoiceModeListener);
        listView_backup_app_list.setAdapter(rAdapter);
        lyt_not_found.setVisibility(apkList.size() == 0 ? View.VISIBLE : View.GONE);
    }
    /**
     * Single-file delete confirmation used from the per-item options dialog; it always deletes and
     * doesn't read deleteMode. After deleting it reloads the saved list so the removed row
     * disappears.
     */
    private void ConformDeleteDialog(final List<R_Data_File> apkfileList) {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);

        Button btn_yes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_msg = dialog.findViewById(R.id.dialog_conform_txt_message);
        txt_header.setText("Delete");
        txt_msg.setText("Are you sure you want to delete this APK?");
        btn_yes.setText("Delete");
        btn_no.setText("Cancel");
        btn_yes.setOnClickListener(v -> {
            deleteApkFiles(apkfileList);
            refreshList();
            dialog.dismiss();
        });
        btn_no.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
    /**
     * Confirmation for the multi-select actions. deleteMode picks the title, message and button
     * text when the dialog is built, and picks the action again when "yes" is pressed.
     */
    private void ConformDeleteSelectedDialog(final List<R_Data_File> apkfileList) {
        final Dialog dialog = new Dialog(this, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_detail);

        Button btn_yes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_msg = dialog.findViewById(R.id.dialog_conform_txt_message);
        String title;
        String pos_btn = "Delete";
        String nag_btn = "Cancel";
        String message;
        if (deleteMode) {
            message = "Are you sure you want to delete selected APKs?";
            title = "Delete";
        } else {
            message = "Are you sure you want to restore selected APKs?";
            title = "Restore";
            pos_btn = "Restore";
        }
        txt_header.setText(title);
        txt_msg.setText(message);
        btn_yes.setText(pos_btn);
        btn_no.setText(nag_btn);
        btn_yes.setOnClickListener(v -> {
            if (deleteMode) {
                // Only deletion refreshes the list; restoring leaves the files in place, so the
                // list is unchanged.
                deleteApkFiles(apkfileList);
                refreshList();
            } else {
                restoreApkFiles(apkfileList);
            }
            dialog.dismiss();
        });
        btn_no.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
    /**
     * Missing files are skipped and the result of delete is ignored, so a file that can't be
     * removed just stays in the list after refresh.
     */
    private void deleteApkFiles(List<R_Data_File> selectedAPKList) {
        for (R_Data_File apkfile : selectedAPKList) {
            if (apkfile.getFile().exists()) {
                apkfile.getFile().delete();
            }
        }
    }
    /**
     * Starts one installer activity per selected file. Each APK is exposed through FileProvider
     * under the authority "<package name>.provider" with read permission granted, and
     * FLAG_ACTIVITY_NEW_DOCUMENT lets each install open as its own document.
     */
    private void restoreApkFiles(List<R_Data_File> selectedAPKList) {
        for (R_Data_File apkfile : selectedAPKList) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", apkfile.getFile()),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    /**
     * Options for one saved APK, tapped in the restore list: "Share" (index 0) and "Delete file"
     * (index 1). The chosen row's file is captured before the dialog is built, so the click
     * handler works on that item.
     */
    private void dialogApkFileOption(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final R_Data_File data_file = rAdapter.getItem(position);
        builder.setTitle("What would you like to do?");
        ListView modeList = new ListView(this);
        modeList.setPadding(25, 25, 25, 25);
        String[] stringArray = new String[]{"Share", "Delete file"};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stringArray);
        modeList.setAdapter(modeAdapter);
        builder.setView(modeList);
        final AppCompatDialog dialog = builder.create();

        modeList.setOnItemClickListener((parent, view, position1, id) -> {
            dialog.dismiss();
            List<R_Data_File> selected = new ArrayList<>();
            selected.add(data_file);
            switch (position1) {
                case 0:
                    String subject = getResources().getString(R.string.app_name) + " :";
                    String text;
                    // AdmobApplication.SS_Store chooses which of two store links is appended to
                    // the share text.
                    if (AdmobApplication.SS_Store) {
                        text = getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". \n\n" + "http://www.samsungapps.com/appquery/appDetail.as?appId=" + getPackageName();
                    } else {
                        text = getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + ". \n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    File file = new File(data_file.getPath());
                    Uri fileuri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);

                    // Read permission on the content URI is granted to each package whose activity
                    // resolves the intent as it is built at this point, in addition to the grant
                    // flag added below.
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, fileuri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, fileuri);
                    intent.setType("*/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
                    break;
                case 1:
                    // Sets deleteMode to true, but ConformDeleteDialog always deletes regardless
                    // of this flag.
                    deleteMode = true;
                    ConformDeleteDialog(selected);
                    break;
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_app_backup);
        app_backup_activity = this;
        flipTab = findViewById(R.id.flip_tab);
        relAppBackup = findViewById(R.id.rel_app_backup);
        relBackupAppList = findViewById(R.id.rel_backup_app_list);
        relAppBackup.setVisibility(View.VISIBLE);
        relBackupAppList.setVisibility(View.GONE);
        pm = getApplicationContext().getPackageManager();
        Window window = getWindow();
        // The status bar colouring runs when getAPIVerison reports at least 5.0.
        if (getAPIVerison() >= 5.0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.action_color));
        }
        relScanAnim = findViewById(R.id.rel_scan_anim);
        relScanAnim.setVisibility(View.GONE);
        listView_appbackup = findViewById(R.id.listView_appbackup);
        // Tapping an installed app passes its PackageInfo and a one-element list through static
        // fields on AppHelp, then opens App_ApkInfo_Backup_Activity, which is expected to read
        // them.
        listView_appbackup.setOnItemClickListener((parent, view, position, id) -> {
            B_Data_File file = bAdapter.getItem(position);
            AppHelp.selected_package_info = file.getPackageInfo();
            List<B_Data_File> file_list = new ArrayList<>();
            file_list.add(file);
            AppHelp.selected_b_app_file = file_list;
            startActivity(new Intent(MyApp_Backup_Activity.this, App_ApkInfo_Backup_Activity.class));
            overridePendingTransition(0, 0);
        });
        searchView = findViewById(R.id.search_view);
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHint(getResources().getString(R.string.hint_backup_search));
        searchEditText.setHintTextColor(Color.GRAY);
        searchEditText.setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is wrapped because bAdapter is null until the first load finishes, and
                // typing before then would otherwise throw.
                try {
                    bAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        listView_backup_app_list = findViewById(R.id.listView_backup_app_list);
        lyt_not_found = findViewById(R.id.lyt_not_found);
        listView_backup_app_list.setOnItemClickListener((parent, view, position, id) -> dialogApkFileOption(position));
        // The left tab shows the backup panel and reloads installed apps; the right tab shows the
        // saved-APK panel and reloads it from disk.
        flipTab.setTabSelectedListener(new FlipTab.TabSelectedListener() {
            @Override
            public void onTabSelected(boolean isLeftTab, @NonNull String tabText) {
                if (isLeftTab) {
                    relAppBackup.setVisibility(View.VISIBLE);
                    relBackupAppList.setVisibility(View.GONE);
                    refresh(false);
                } else {
                    relAppBackup.setVisibility(View.GONE);
                    relBackupAppList.setVisibility(View.VISIBLE);
                    refreshList();
                }
            }

            @Override
            public void onTabReselected(boolean isLeftTab, @NonNull String tabText) {
            }
        });
    }

    @SuppressLint("UseValueOf")
    public static float getAPIVerison() {
        Float f = null;
        try {
            f = new Float("10");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Shows the AdmobApplication banner; which view ids are passed decides where the ad and its
     * alternative container appear.
     */
    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(this, findViewById(R.id.adbanner_view),
                findViewById(R.id.adbanner_fb_view), findViewById(R.id.fb_banner_container));
    }

    /**
     * Shows the alternative banner using the alternative view and its container.
     */
    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, findViewById(R.id.adbanner_fb_view),
                findViewById(R.id.fb_banner_container));
    }

    @Override
    public void onDestroy() {
        // Each ad cleanup is wrapped separately so a failure in one doesn't skip the other or the
        // super call.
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
    protected void onResume() {
        super.onResume();
        try {
            // Both lists reload on every resume, so backups or uninstalls made elsewhere show up.
            // Any exception in this block aborts the remaining steps, including ad setup, without
            // crashing the activity.
            refresh(false);
            refreshList();
            // The application instance is stored in the static field here, so onPause and
            // onDestroy rely on a resume having happened first.
            AdmobApplication.admobApp = ((AdmobApplication) getApplication());
            if (InternetConnection.isOnline(this)) {
                // When online, AdmobApplication.Show_G_Ad picks which banner to load, and the
                // other banner's view is hidden first.
                if (AdmobApplication.Show_G_Ad) {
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
                // Offline, both banner views are hidden and no ad is requested.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
