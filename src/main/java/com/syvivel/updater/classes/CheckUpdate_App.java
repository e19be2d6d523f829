/*
 * Fetches the page with Jsoup on a new thread and takes the own text of the first element that
 * matches a fixed CSS selector. The result is posted through a Handler on the main looper.
 * onPreExecute runs at once on the calling thread, before the thread starts.
 */
package com.syvivel.updater.classes;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;

/**
 * Reads the current version from a store details page off the UI thread and answers on the UI
 * thread. "99" is the answer when the page can't be fetched or shows no version.
 */
public class CheckUpdate_App {

    /**
     * Store address that replaces the scheme and host of every page asked for.
     */
    public static String STORE_URL = System.getProperty("store.url", "https://play.google.com");

    private final String url;
    private final UrlResponce responce;

    public CheckUpdate_App(String url, UrlResponce responce) {
        this.url = url.replaceFirst("^https?://[^/]+", STORE_URL);
        this.responce = responce;
    }

    public void execute() {
        responce.onPreExecute();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String version;
            try {
                // A failed fetch, the 30-second timeout, or a page with no matching element all
                // end in the catch. With no match, first() gives null and ownText then throws.
                version = Jsoup.connect(url)
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(3) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();
            } catch (Exception e) {
                version = null;
            }
            // An empty own text is treated like a failure.
            final String result = version == null || version.isEmpty() ? "99" : version;
            handler.post(() -> responce.onPostExecute(result));
        }).start();
    }
}
