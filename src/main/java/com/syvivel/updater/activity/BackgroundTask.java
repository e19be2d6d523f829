/*
 * Runs doInBackground on a new thread, then posts onPostExecute to the given activity's UI thread;
 * each execute call starts a fresh thread, with no way to cancel it.
 */
package com.syvivel.updater.activity;

import android.app.Activity;

public abstract class BackgroundTask {
    private final Activity activity;
    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }
    private void startBackground() {
        new Thread(() -> {
            doInBackground();
            activity.runOnUiThread(this::onPostExecute);
        }).start();
    }
    public void execute() {
        startBackground();
    }
    public abstract void doInBackground();
    public abstract void onPostExecute();
}
