/*
 * Drives app start-up under Robolectric. It covers the update flag stored by the application and
 * the splash screen, which copies remote switches into Prefs and asks for the record-audio
 * permission when it is not granted. The splash then opens MainActivity after a delay, and back
 * cancels that delay. Each timing check idles the clock to just short of the delay and then just
 * past it.
 */
package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dornelor.test.sound.myactivity.LoadingActivity;
import com.dornelor.test.sound.myactivity.MainActivity;
import com.dornelor.test.sound.myactivity.MyApp;
import com.dornelor.test.sound.util.Prefs;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void appStoresWhetherTheRemoteVersionIsNewer() {
        assertTrue(app instanceof MyApp);
        extra("{\"version\":2}");
        app.onCreate();
        assertTrue(Prefs.getBoolean(app, "isAppUpdate", false));
        extra("{}");
        app.onCreate();
        // With no version key in the remote data, the stored flag stays true.
        assertTrue(Prefs.getBoolean(app, "isAppUpdate", false));
        extra("{\"version\":1}");
        app.onCreate();
        // The default here is true, so the assertion fails unless false was actually written.
        assertFalse(Prefs.getBoolean(app, "isAppUpdate", true));
    }

    @Test
    public void grantedSplashCopiesSwitchesAndOpensMainAfterFourSeconds() {
        extra("{\"default_control\":1,\"full_change_control\":2,\"full_setting_control\":3,"
                + "\"gift_control\":4,\"full_enter_control\":1}");
        grant();
        LoadingActivity splash = splash();
        // The delay is 4000 ms in all: there is no intent at 3900 ms, and MainActivity opens at
        // 4000 ms.
        idle(3900);
        assertNull(nextIntent());
        idle(100);
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
        String[] keys = {"default_control", "full_change_control", "full_setting_control",
                "gift_control", "full_enter_control"};
        int[] values = {1, 2, 3, 4, 1};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], Prefs.getInt(app, keys[i], 0));
        }
        // The string matches the form of the log line the stub AndroidSdk writes for
        // showFullAd("full_enter"), and exactly one such request is expected.
        assertEquals(1, asked("showFullAd full_enter"));
    }

    @Test
    public void askingSplashOpensMainOneSecondAfterTheAnswer() {
        LoadingActivity splash = splash();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        grant();
        // Sends the permission answer with request code 1. The one-second countdown starts here,
        // so nothing opens at 900 ms and MainActivity opens at 1000 ms.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(900);
        assertNull(nextIntent());
        idle(100);
        next(MainActivity.class);
    }

    @Test
    public void backOnTheSplashDropsThePendingStart() {
        grant();
        LoadingActivity splash = splash();
        splash.onBackPressed();
        // 5000 ms runs past the four-second delay, so a start that survived back would show up as
        // an intent.
        idle(5000);
        assertTrue(splash.isFinishing());
        assertNull(nextIntent());
    }
}
