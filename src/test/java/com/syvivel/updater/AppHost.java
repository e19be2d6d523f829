/*
 * A test helper that resolves the launcher activity through PackageManager and builds it with
 * Robolectric. It then loops: sleep, advance the main looper, and build whatever the current
 * screen started next. Each screen that is built is collected and handed to the optional listener.
 */
package com.syvivel.updater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.syvivel.updater.activity.AdmobApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part under Robolectric: starts the manifest's launcher activity as Android would, runs the main
 * looper, and brings up each activity that the app starts, until one of the wanted class is up.
 */
public class AppHost {

    public interface ScreenListener {
        void onScreen(Activity activity);
    }

    /** Launches the app and returns the activities it brought up, in order; the last is of class target. */
    public static List<Activity> launch(Class<? extends Activity> target, ScreenListener listener) throws Exception {
        // No ad configuration server is reachable here: a closed port on this machine answers at once.
        AdmobApplication.App_Ad_Id_Link = "http://127.0.0.1:9/ad_id.json";
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // The first launcher match is used. The intent gets an explicit component so that start
        // can load its class by name.
        launcher.setClassName(context, found.get(0).activityInfo.name);

        List<Activity> screens = new ArrayList<>();
        Activity current = start(launcher, screens, listener);
        // At most 600 steps. Each step sleeps 20 ms of real time and moves the looper clock by 500
        // ms, so the wait ends after about 12 s of sleep and 300 s of looper time.
        for (int step = 0; step < 600 && !target.isInstance(current); step++) {
            Thread.sleep(20); // lets background threads (Volley) answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Only intents started by the current screen are followed; a screen started by an
            // earlier screen is not seen.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) current = start(next, screens, listener);
        }
        // A run that never reaches target fails here instead of returning a partial list.
        if (!target.isInstance(current)) throw new IllegalStateException("did not reach " + target.getSimpleName());
        return screens;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent, List<Activity> screens, ScreenListener listener) throws Exception {
        // The intent must name a component; otherwise getComponent is null and this line throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, and then idle runs anything
        // those steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screens.add(activity);
        // The listener sees each screen once it is up and its posted work has run.
        if (listener != null) listener.onScreen(activity);
        return activity;
    }
}
