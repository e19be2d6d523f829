/*
 * Builds the details-page URL for a package, runs CheckUpdate_App on it and passes only the final
 * result to the listener.
 */
package com.syvivel.updater.classes;

/**
 * Store version of one package, read by CheckUpdate_App and given to the listener on the UI
 * thread ("99" when unreadable).
 */
public class GooglePlayAppVersion {

    public interface VersionListener {
        void onVersion(String version);
    }

    private final String packageName;
    private final VersionListener listener;

    public GooglePlayAppVersion(String packageName, VersionListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    public void execute() {
        // The package name goes into the query without encoding, and hl=en fixes the page
        // language. onPreExecute has nothing to do here.
        new CheckUpdate_App(CheckUpdate_App.STORE_URL + "/store/apps/details?id=" + packageName + "&hl=en", new UrlResponce() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String result) {
                listener.onVersion(result);
            }
        }).execute();
    }
}
