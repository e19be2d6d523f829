/*
 * Checks the launch path end to end: the first screen AppHost brings up must be Splash_Activity,
 * and the last must be StartUpActivity, which launch itself waits for.
 */
package com.syvivel.updater;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syvivel.updater.activity.Splash_Activity;
import com.syvivel.updater.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityReachesHomeScreen() throws Exception {
        List<Activity> screens = AppHost.launch(StartUpActivity.class, null);
        assertEquals(Splash_Activity.class, screens.get(0).getClass());
        assertEquals(StartUpActivity.class, screens.get(screens.size() - 1).getClass());
    }
}
