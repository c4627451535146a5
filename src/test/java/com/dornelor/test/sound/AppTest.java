/*
 * Each test gets a fresh application with the microphone source set before anything opens. Helpers
 * open screens through Robolectric controllers, which are remembered so tearDown can end them, and
 * they move the main looper's clock in small steps. Tests drive the app only through the intents
 * it starts, then check views, dialogs and the ad SDK's log lines.
 */
package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.dornelor.test.sound.myactivity.LoadingActivity;
import com.dornelor.test.sound.myactivity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as Android joins it: MyApp from the manifest, screens built from the intents the
 * app starts. The microphone gives every sample at {@link #amplitude}, a block every 10 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.airbnb.lottie")
public abstract class AppTest {
    /**
     * Volatile, because the test thread writes it while the recorder's own thread reads it in the
     * source below.
     */
    static volatile short amplitude;
    Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpMicrophone() {
        app = RuntimeEnvironment.getApplication();
        // The field is static, so it is put back to silence before every test.
        amplitude = 0;
        // Animations step with the looper's clock instead of running to their end at once.
        ShadowChoreographer.setPaused(true);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // A constant amplitude a reads as 10 * log10(a * a) dB: 1000 gives 60 dB and 100
                // gives 40 dB.
                Arrays.fill(buffer, offset, offset + size, amplitude);
                // A read takes 10 ms of real time whatever its size, so readings arrive far faster
                // than the audio they represent.
                sleep(10);
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            try {
                // A controller that a test already destroyed throws here. That is ignored so the
                // remaining controllers are still ended.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        ShadowAudioRecord.clearSource();
        // Both properties are JVM-wide state and would otherwise carry into the next test.
        System.clearProperty("androidsdk.extra");
        System.clearProperty("androidsdk.gdpr");
    }

    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** The next intent the app started, passing over the permission dialog's. */
    Intent nextIntent() {
        Intent intent;
        do {
            // Skips the intents of permission requests, and gives null once nothing is left.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Opens the activity the app started next, which must be of the given type. */
    <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = nextIntent();
        // Fails with a NullPointerException when the app started nothing.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    LoadingActivity splash() {
        // The launcher intent built from the manifest, as a tap on the app icon would send.
        return open(LoadingActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).get();
    }

    /** The microphone granted, the splash from the launcher, then the main screen it opens. */
    ActivityController<MainActivity> main() {
        // Granting first means the splash needs no permission dialog.
        grant();
        splash();
        // Four seconds of looper time for the splash's wait before it starts the main screen.
        idle(4000);
        return next(MainActivity.class);
    }

    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    static void extra(String json) {
        System.setProperty("androidsdk.extra", json);
    }

    /**
     * Runs the UI thread for this long in steps of 10 ms, so that a layout pass (its sync barrier
     * holds back the posts behind it) gets its frame before the posts that follow.
     */
    static void idle(long millis) {
        // For example, idle(25) runs steps of 10, 10 and 5 ms. idle(0) runs no step, only the
        // final call, which runs what is already due.
        for (long step = 0; step < millis; step += 10) {
            ShadowLooper.idleMainLooper(Math.min(10, millis - step), TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Runs what the click posted for now, without moving the clock.
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits up to 3 s for a view's text, the UI thread's clock keeping pace with real time. */
    static void awaitText(Activity activity, int id, String expected) {
        // 150 rounds of 20 ms make up the 3 s. The real sleep gives the recorder thread time to
        // read, and the equal idle delivers what it posted.
        for (int i = 0; i < 150 && !expected.equals(text(activity, id)); i++) {
            sleep(20);
            idle(20);
        }
        assertEquals(expected, text(activity, id));
    }

    /** The dialog shown last, if it still shows. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also null when the latest dialog was dismissed, even if an earlier one still shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the app asked of the ad SDK, one call a line. */
    static List<String> sdk() {
        List<String> calls = new ArrayList<>();
        // Each line is one message logged under the AndroidSdk tag, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidSdk")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** How often the app asked the ad SDK for this call. */
    static int asked(String call) {
        // Counts only lines equal to the whole string, so "showFullAd gift" does not match other
        // ad names.
        return Collections.frequency(sdk(), call);
    }
}
