/*
 * onPreExecute comes first, on the caller's thread; onPostExecute then gets the version.
 */
package com.syvivel.updater.classes;

/**
 * Answer of CheckUpdate_App, given on the UI thread.
 */
public interface UrlResponce {

    void onPreExecute();

    void onPostExecute(String result);
}
