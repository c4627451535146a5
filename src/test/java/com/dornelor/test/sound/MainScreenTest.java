/*
 * Drives MainActivity and SettingActivity through the shared harness. Readings are fed either
 * straight into onDbChanged or through the microphone amplitude, and outcomes are read back from
 * view texts, drawables, dialogs, started intents and the ad SDK's log. Preferences persist across
 * the several main() calls of one test, which the rate dialog and day/night checks rely on. Each
 * test starts from a fresh application.
 */
package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelor.test.sound.myactivity.MainActivity;
import com.dornelor.test.sound.myactivity.SettingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

    @Test
    public void readingsShowCurrentMinAvgMaxAndEnvironment() {
        MainActivity main = main().get();
        // The -5 changes nothing: current, min, max and average all leave it out.
        for (float db : new float[]{30, 50, 75, -5}) {
            main.onDbChanged(db);
        }
        assertEquals("75.0 dB", text(main, R.id.current_db));
        assertEquals("30.0 dB", text(main, R.id.mindb));
        // The average of 30, 50 and 75 is 51.666..., shown as 51.6, so the tenth is cut off rather
        // than rounded.
        assertEquals("51.6 dB", text(main, R.id.avgdb));
        assertEquals("75.0 dB", text(main, R.id.maxdb));
        assertEquals(main.getString(R.string.environment5), text(main, R.id.environment));
        Spanned current = (Spanned) ((TextView) main.findViewById(R.id.current_db)).getText();
        // The point and tenths digit, the ".0" of "75.0 dB", carry their own text size.
        AbsoluteSizeSpan tenths = current.getSpans(0, 7, AbsoluteSizeSpan.class)[0];
        assertEquals(".0", current.subSequence(current.getSpanStart(tenths),
                current.getSpanEnd(tenths)).toString());
        float[] dbs = {20, 21, 40, 41, 60, 61, 70, 71, 90, 95};
        // Each band includes its upper bound: 20 is band 1 and 21 is band 2, and the later steps
        // fall after 40, 60 and 70.
        int[] bands = {1, 2, 2, 3, 3, 4, 4, 5, 5, 5};
        for (int i = 0; i < dbs.length; i++) {
            main.onDbChanged(dbs[i]);
            int label = main.getResources().getIdentifier("environment" + bands[i], "string",
                    main.getPackageName());
            assertEquals(dbs[i] + " dB", main.getString(label), text(main, R.id.environment));
        }
    }

    @Test
    public void measuringFollowsTheScreen() {
        // 1000 on every sample reads as 60 dB, and the 100 below reads as 40 dB.
        amplitude = 1000;
        ActivityController<MainActivity> controller = main();
        awaitText(controller.get(), R.id.current_db, "60.0 dB");
        controller.pause();
        amplitude = 100;
        // Real time passes for the recorder and looper time for the screen, yet the text stays at
        // 60 while paused.
        sleep(200);
        idle(200);
        assertEquals("60.0 dB", text(controller.get(), R.id.current_db));
        controller.resume();
        awaitText(controller.get(), R.id.current_db, "40.0 dB");
        controller.pause().stop().destroy();
        // Destroying the screen must have ended the recorder thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName().equals("SoundRecorder"));
        }
    }

    @Test
    public void refusedMicrophoneIsAskedForAgainAndMeasuresOnceGranted() {
        amplitude = 1000;
        // The splash is told the microphone was refused, and it still opens the main screen.
        splash().onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(1000);
        MainActivity main = next(MainActivity.class).get();
        // The main screen asks for the microphone again on its own.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        sleep(200);
        idle(200);
        // Without the permission no reading arrives, so the no_db text stays.
        assertEquals(main.getString(R.string.no_db), text(main, R.id.current_db));
        grant();
        // Granting the permission and reporting it starts measuring without reopening the screen.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        awaitText(main, R.id.current_db, "60.0 dB");
    }

    @Test
    public void dayNightRepaintsPersistsAndAsksForTheChangeAd() {
        // full_change_control set to 1 enables the change ad that a day/night switch asks for.
        extra("{\"full_change_control\":1}");
        MainActivity main = main().get();
        assertEquals(main.getColor(R.color.A0), background(main));
        click(main, R.id.main_day_night);
        assertEquals(main.getColor(R.color.A1), background(main));
        assertEquals(main.getColor(R.color.A0),
                ((TextView) main.findViewById(R.id.mindb)).getCurrentTextColor());
        assertEquals(1, asked("showFullAd full_change"));
        // A newly opened main screen starts in the switched mode, so the choice was stored.
        assertEquals(main.getColor(R.color.A1), background(main().get()));
    }

    private static int background(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.main).getBackground()).getColor();
    }

    @Test
    public void settingsSwitchRateGdprAndBack() {
        // With the gdpr property set, the settings screen keeps the eu row that calls resetGDPR.
        extra("{\"full_setting_control\":1}");
        System.setProperty("androidsdk.gdpr", "true");
        ActivityController<MainActivity> controller = main();
        click(controller.get(), R.id.main_setting);
        SettingActivity settings = next(SettingActivity.class).get();
        assertEquals(1, asked("showFullAd full_setting"));
        // The bar switch starts on, and a click turns it off.
        assertEquals(R.mipmap.on, switchImage(settings));
        click(settings, R.id.setting_progressview);
        assertEquals(R.mipmap.off, switchImage(settings));
        click(settings, R.id.setting_rate);
        assertEquals(1, asked("rateUs"));
        click(settings, R.id.eu);
        assertEquals(1, asked("resetGDPR"));
        click(settings, R.id.title_back);
        assertTrue(settings.isFinishing());
        // After a pause and resume, the main screen hides its progress view, following the switch.
        controller.pause().resume();
        assertEquals(View.INVISIBLE,
                controller.get().findViewById(R.id.progressview).getVisibility());
        Intent again = new Intent(app, SettingActivity.class);
        // A new settings screen still shows the switch off.
        assertEquals(R.mipmap.off, switchImage(open(SettingActivity.class, again).get()));
    }

    private static int switchImage(SettingActivity settings) {
        ImageView barSwitch = settings.findViewById(R.id.bar_switch);
        // The resource id that the switch's drawable was created from.
        return shadowOf(barSwitch.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesOffAskForNoAdAndNoGdprRow() {
        // With every control at 0, no ad of any kind may be shown, whatever is clicked.
        extra("{\"default_control\":0,\"full_change_control\":0,\"full_setting_control\":0,"
                + "\"gift_control\":0,\"full_enter_control\":0}");
        MainActivity main = main().get();
        click(main, R.id.main_day_night);
        click(main, R.id.title_ad);
        // Waits past the gift overlay's time.
        idle(4000);
        click(main, R.id.main_setting);
        SettingActivity settings = next(SettingActivity.class).get();
        // Without the gdpr property the eu row is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.eu).getVisibility());
        for (String call : sdk()) {
            assertFalse(call, call.startsWith("show"));
        }
    }

    @Test
    public void bannerAfter300MillisClosedOnDestroy() {
        extra("{\"default_control\":1}");
        ActivityController<MainActivity> controller = main();
        // The banner is asked for only once 300 ms of looper time have passed since the main
        // screen opened.
        idle(250);
        assertEquals(0, asked("showBanner default 4"));
        idle(50);
        assertEquals(1, asked("showBanner default 4"));
        controller.pause().stop().destroy();
        // Destroying the screen closes the banner.
        assertEquals(1, asked("closeBanner default"));
    }

    @Test
    public void rateDialogOnThirdToSixthOpening() {
        StringBuilder shown = new StringBuilder();
        // Each main() is a whole new start with the splash, and the count of starts survives
        // between them. So the dialog shows on the third to sixth start only.
        for (int i = 0; i < 7; i++) {
            main();
            Dialog dialog = dialog();
            shown.append(dialog != null ? 'R' : '-');
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // One character for each start, R when the rate dialog showed.
        assertEquals("--RRRR-", shown.toString());
    }

    @Test
    public void rateDialogEndsWithItsButton() {
        main();
        main();
        main();
        // Its ok button asks the SDK for a rating once and ends the dialog for good, so a fourth
        // start shows none.
        dialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(1, asked("rateUs"));
        assertNull(dialog());
        main();
        assertNull(dialog());
    }

    @Test
    public void updateDialogOpensTheStorePageOrCloses() {
        extra("{\"version\":2}");
        // Runs the application's onCreate again now that the version config is set.
        app.onCreate();
        main();
        dialog().findViewById(R.id.dialog_ok).performClick();
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link AppStore builds for this package.
        assertEquals("market://details?id=com.dornelor.test.sound", store.getDataString());
        assertNull(dialog());
        main();
        dialog().findViewById(R.id.dialog_cancel).performClick();
        assertNull(dialog());
        // Cancel closes the dialog and starts nothing.
        assertNull(nextIntent());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = main().get();
        main.onBackPressed();
        // In this dialog, ok keeps the app open and cancel leaves.
        dialog().findViewById(R.id.dialog_ok).performClick();
        assertNull(dialog());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        dialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void giftOverlayShowsThreeSecondsThenTheGiftAd() {
        extra("{\"gift_control\":1}");
        MainActivity main = main().get();
        View overlay = main.findViewById(R.id.main_ad_full_fl);
        // The overlay shows as soon as the gift button is clicked.
        click(main, R.id.title_ad);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay hides after 3 s of looper time, and then the gift ad is asked for.
        idle(3500);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(1, asked("showFullAd gift"));
    }

    @Test
    public void backClosesTheGiftOverlayEarlyWithoutTheAd() {
        extra("{\"gift_control\":1}");
        MainActivity main = main().get();
        click(main, R.id.title_ad);
        // Back during the overlay only closes it: no exit dialog, no gift ad later, and the
        // activity stays.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.main_ad_full_fl).getVisibility());
        assertNull(dialog());
        idle(4000);
        assertEquals(0, asked("showFullAd gift"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void everyScreenSizesStatusViewToTheStatusBar() {
        // The platform's status bar height, which every screen must give exactly to its
        // status_view.
        int height = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(height > 0);
        grant();
        assertEquals(height, splash().findViewById(R.id.status_view).getLayoutParams().height);
        idle(4000);
        MainActivity main = next(MainActivity.class).get();
        assertEquals(height, main.findViewById(R.id.status_view).getLayoutParams().height);
        click(main, R.id.main_setting);
        SettingActivity settings = next(SettingActivity.class).get();
        assertEquals(height, settings.findViewById(R.id.status_view).getLayoutParams().height);
    }
}
