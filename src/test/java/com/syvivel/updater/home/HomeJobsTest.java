/*
 * Drives the app's splash, home, about, exit and purchase flows under Robolectric. Each test
 * checks which screen a step opens, what that screen shows, and what static state it leaves in
 * AdmobApplication and MyPurchase. Screens are built through their full lifecycle, and the main
 * looper is idled so posted work runs. The next started intent is then read from the activity's
 * shadow. The splash test serves its ad configuration from a local HTTP server and polls until the
 * splash hands over to the home screen.
 */
package com.syvivel.updater.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.syvivel.updater.R;
import com.syvivel.updater.activity.AdmobApplication;
import com.syvivel.updater.activity.AppInformation;
import com.syvivel.updater.activity.ExitActivity;
import com.syvivel.updater.activity.InstalledSystemApps_Activity;
import com.syvivel.updater.activity.MyPurchase;
import com.syvivel.updater.activity.Splash_Activity;
import com.syvivel.updater.activity.StartUpActivity;
import com.syvivel.updater.appmonitor.App_Mo_ui.AppMonitor_Activity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void online() {
        // A splash configuration with g_ad "0" leaves Show_G_Ad false, as the first splash test
        // asserts, so each test starts again from true.
        AdmobApplication.Show_G_Ad = true;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A capabilities object with only the Wi-Fi transport, set on the active network, makes
        // the screens see a connection; closedSplashOpensNothing replaces it with one that has no
        // transport.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /**
     * Runs the tasks already due on the main looper; delayed tasks whose time has not come stay
     * queued, which is why the splash tests advance the clock with idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity through create, start and resume and runs its posted work, then empties
     * the started-activity queue so that the caller's next read sees only what its own clicks
     * start.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        // StartUpActivity asks for the notification permission at start; that request is not a screen.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    /**
     * Clicks the view with the given id, idles so handlers that post work finish, and gives the
     * class name of the first activity started, or null when none was; a second intent from the
     * same click would stay queued.
     */
    private static String startedBy(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Builds a Purchase from purchase JSON with one product id, the given state and acknowledged
     * flag and a fixed token; the signature passed is empty.
     */
    private static Purchase purchase(int state, boolean acknowledged, String product) throws Exception {
        return new Purchase("{\"productIds\":[\"" + product + "\"],\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"token-1\"}", "");
    }

    /** Serves json as the ad configuration and runs the splash until it opens the home screen. */
    private static void splashWith(String json) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back from getAddress
        // when the link is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad_id.json", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The length passed equals the body length, so the response goes out with a fixed
            // Content-Length rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AdmobApplication.App_Ad_Id_Link = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad_id.json";
            // The link is set before the splash is built so that its setup already points at the
            // local server.
            Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
            Intent next = null;
            // The loop mixes real and virtual time: the 20 ms sleep gives the fetch, which answers
            // over a real socket, time to finish, and idleFor moves the looper clock 500 ms so the
            // splash's delayed hand-over can fire; after 500 rounds, about 10 s real and 250 s
            // looper time, it gives up.
            for (int i = 0; i < 500 && next == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = shadowOf(splash).getNextStartedActivity();
            }
            assertNotNull("home screen not started", next);
            assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; a delay of 0 closes
            // open exchanges at once.
            server.stop(0);
        }
    }

    // Job 1: the splash fetches the ad configuration from App_Ad_Id_Link and goes on to the home screen.
    @Test
    public void splashLoadsAdConfigurationAndOpensHome() throws Exception {
        // g_ad "0" and fb_ad "1" must turn the Google flag off and the other on, and the duration
        // string "45" must arrive as the long 45 in showtime.
        splashWith("{\"ad_id\":[{\"g_ad\":\"0\",\"fb_ad\":\"1\",\"adpub_id\":\"pub-7\",\"adinterstial_id\":\"inter-7\","
                + "\"adfbnative_banner_id\":\"fbnb-7\",\"adShow_time_duration\":\"45\"}]}");
        assertFalse(AdmobApplication.Show_G_Ad);
        assertTrue(AdmobApplication.Show_F_Ad);
        assertEquals("pub-7", AdmobApplication.adpub_id);
        assertEquals("inter-7", AdmobApplication.adinterstial_id);
        assertEquals("fbnb-7", AdmobApplication.adfbnative_banner_id);
        assertEquals(45L, AdmobApplication.showtime);

        // Without a usable duration the splash still goes on, and the duration is kept.
        splashWith("{\"ad_id\":[{\"g_ad\":\"0\",\"fb_ad\":\"1\",\"adpub_id\":\"pub-8\"}]}");
        assertEquals("pub-8", AdmobApplication.adpub_id);
        assertEquals(45L, AdmobApplication.showtime);
    }

    // A splash that is closed before its wait is over opens no home screen.
    @Test
    public void closedSplashOpensNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities with no transport make the device look offline for this test only.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        ActivityController<Splash_Activity> splash = Robolectric.buildActivity(Splash_Activity.class).setup();
        idle();
        // The splash is taken down right after its first posted work; the 20 s of looper time that
        // follows would fire any hand-over still queued, and none may start.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    // Job 2: the home screen's buttons, the unpaid in-app purchase, back to the exit screen, no ads shown.
    @Test
    public void homeButtonsOpenTheirScreens() {
        StartUpActivity home = start(StartUpActivity.class);
        // Both banners stay hidden even though online() turned Show_G_Ad on.
        assertEquals(View.GONE, home.findViewById(R.id.adbanner_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adbanner_fb_view).getVisibility());

        assertEquals(InstalledSystemApps_Activity.class.getName(), startedBy(home, R.id.rel_visited_continents));
        assertEquals(AppMonitor_Activity.class.getName(), startedBy(home, R.id.rel_app_monitor));
        assertEquals(AppInformation.class.getName(), startedBy(home, R.id.app_info));

        // app_ad_free opens a confirmation dialog whose yes button reads BUY; pressing it must
        // close the dialog, open no screen and leave the app unpaid.
        home.findViewById(R.id.app_ad_free).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView buy = dialog.findViewById(R.id.dialog_conform_btn_yes);
        assertEquals("BUY", buy.getText().toString());
        buy.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(MyPurchase.IsPurchase());

        // Back on the home screen opens the exit screen and finishes home.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    // The home screen asks for the notification permission whatever other access it has, and its buttons work.
    @Test
    public void homeAsksForNotificationsAndItsButtonsWork() {
        // Granting notification-policy access must not stop the request; start() is not used here
        // because it would drain the very request intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        StartUpActivity home = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        idle();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertNotNull(request);
        // The permission request travels as an intent whose extra lists the names asked for, and
        // the first must be POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertEquals(InstalledSystemApps_Activity.class.getName(), startedBy(home, R.id.rel_visited_continents));
    }

    @Test
    public void appInformationShowsNameAndVersion() {
        AppInformation info = start(AppInformation.class);
        assertEquals("Software Updater", ((TextView) info.findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.app_version_tv)).getText().toString());
    }

    // Job 3: the exit screen's rating dialog opens the store page; "no" goes back home.
    @Test
    public void exitScreenRatesAndReturnsHome() {
        ExitActivity exit = start(ExitActivity.class);
        ViewGroup banner = exit.findViewById(R.id.adbanner_view);
        // The exit screen places an AdView in its banner container but keeps the container hidden;
        // in purchaseRules a paid state leaves the container empty.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.adbanner_fb_view).getVisibility());

        exit.findViewById(R.id.rel_rate).performClick();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        // The rating dialog's custom view holds a RatingBar as its first child, preset to 5.
        assertEquals(5, (int) ((RatingBar) ((ViewGroup) shadowOf(rating).getView()).getChildAt(0)).getRating());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page for the app's own package through a market:
        // URI.
        assertEquals("market://details?id=com.syvivel.updater", store.getDataString());

        assertEquals(StartUpActivity.class.getName(), startedBy(exit, R.id.rel_exit_no));
        assertTrue(exit.isFinishing());
    }

    // Job 4: purchase rules of MyPurchase.handlePurchase, with purchases the test makes itself.
    @Test
    public void purchaseRules() throws Exception {
        // The client is built with a listener that does nothing and is never connected here.
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .enablePendingPurchases().setListener((result, list) -> { }).build();
        String code = AdmobApplication.Appinapp_product_code;

        // A pending purchase of the right product and an acknowledged purchase of another product
        // must both leave the app unpaid.
        MyPurchase.handlePurchase(client, purchase(Purchase.PurchaseState.PENDING, false, code));
        MyPurchase.handlePurchase(client, purchase(Purchase.PurchaseState.PURCHASED, true, "other_item"));
        idle();
        assertFalse(MyPurchase.IsPurchase());

        // An unacknowledged purchase of the product turns pro only after the main looper is idled,
        // so the flag is set by work that runs there, not inside handlePurchase itself.
        MyPurchase.handlePurchase(client, purchase(Purchase.PurchaseState.PURCHASED, false, code));
        assertFalse("pro only once acknowledged", MyPurchase.IsPurchase());
        idle();
        assertTrue(MyPurchase.IsPurchase());

        // Resetting the flag lets the next step show that an already acknowledged purchase sets
        // pro at once, without idling.
        MyPurchase.SetPro(false);
        MyPurchase.handlePurchase(client, purchase(Purchase.PurchaseState.PURCHASED, true, code));
        assertTrue(MyPurchase.IsPurchase());

        // Once paid, no ad is requested.
        ExitActivity exit = start(ExitActivity.class);
        ViewGroup banner = exit.findViewById(R.id.adbanner_view);
        // Once paid, the exit screen adds no AdView at all.
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
