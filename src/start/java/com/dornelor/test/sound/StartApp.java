/*
 * Feeds a WAV file to Robolectric's microphone shadow at the file's own pace, launches the app the
 * way the launcher would, then samples the main screen's texts while the recorder thread runs in
 * real time. readWav must run first because it sets sampleRate, which both the source and the tick
 * count use. The looper's clock is moved forward by the same amount as each real sleep, so
 * readings posted from the recorder thread reach the views.
 */
package com.dornelor.test.sound;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dornelor.test.sound.myactivity.LoadingActivity;
import com.dornelor.test.sound.myactivity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (host's part only): Android under Robolectric starts MyApp, then LoadingActivity from
 * the launcher intent with the microphone granted, runs the splash's wait and opens MainActivity
 * from the intent the splash started. The microphone plays the 16-bit mono WAV file named by the
 * system property wav, at its real pace. It prints what the main screen shows twice a second and
 * writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.airbnb.lottie")
public class StartApp {
    /**
     * Written by readWav from the fmt chunk, and 0 until then.
     */
    private int sampleRate;

    @Test
    public void start() throws Exception {
        final short[] samples = readWav(new File(System.getProperty("wav")));
        // A final copy for the anonymous source below.
        final int rate = sampleRate;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts the samples handed out over all reads, so each call continues through the
            // file where the last one stopped.
            private int position;
            private long startNanos;

            @Override
            public synchronized int readInShortArray(short[] buffer, int offset, int size,
                                                     boolean blocking) {
                // The clock starts at the first read, not when the source is set.
                if (startNanos == 0) {
                    startNanos = System.nanoTime();
                }
                for (int i = 0; i < size; i++, position++) {
                    // Past the file's end the microphone hears silence.
                    buffer[offset + i] = position < samples.length ? samples[position] : 0;
                }
                // The time at which the samples given so far would have been heard: at 44100 Hz,
                // position 4410 is due 100 ms after the first read. Sleeping until then keeps
                // reads from running ahead of real time, while a late read returns at once.
                long due = startNanos + position * 1_000_000_000L / rate;
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    try {
                        // Splits the wait into whole milliseconds and the remaining nanoseconds, 0
                        // to 999999.
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return size;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash is set up, so the splash finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoadingActivity> splash =
                Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        System.out.println("started " + app.getClass().getSimpleName() + ", then "
                + splash.get().getClass().getSimpleName() + " from the launcher intent");
        // Four seconds of looper time let the splash's wait run out.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, next).setup();
        System.out.println("splash finished: " + splash.get().isFinishing() + "; opened "
                + main.get().getClass().getSimpleName());
        // Rounds up to whole seconds: 100000 samples at 44100 Hz give 3 s, and so 6 ticks of half
        // a second.
        long seconds = (samples.length + rate - 1) / rate;
        for (int tick = 1; tick <= seconds * 2; tick++) {
            // The real sleep lets the recorder thread read about 500 ms of audio, and idleFor then
            // runs what it posted.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.printf("%4.1f s  current %-8s MIN %-8s AVG %-8s MAX %-8s %s%n", tick / 2f,
                    text(main, R.id.current_db), text(main, R.id.mindb), text(main, R.id.avgdb),
                    text(main, R.id.maxdb), text(main, R.id.environment));
        }
        // The native graphics mode set on the class is what makes draw() produce real pixels.
        View screen = main.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory has to exist or
        // the stream fails to open.
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
        main.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    private static String text(ActivityController<MainActivity> main, int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /**
     * The samples of a PCM WAV file, 16-bit mono; sets sampleRate from its header.
     */
    private short[] readWav(File file) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Skips the 12-byte RIFF header: the tag, the total size and the WAVE form type.
        wav.position(12);
        // Stops when fewer bytes remain than a chunk's 4-byte id plus its 4-byte size.
        while (wav.remaining() >= 8) {
            String chunk = new String(new byte[]{wav.get(), wav.get(), wav.get(), wav.get()},
                    "US-ASCII");
            int size = wav.getInt();
            if (chunk.equals("fmt ")) {
                // Absolute reads leave the position at the chunk's start, and the position moves
                // past the chunk below. Format is at offset 0, channels at 2, sample rate at 4 and
                // bits per sample at 14.
                int format = wav.getShort(wav.position());
                int channels = wav.getShort(wav.position() + 2);
                int bits = wav.getShort(wav.position() + 14);
                if (format != 1 || channels != 1 || bits != 16) {
                    throw new IllegalArgumentException(file + ": not 16-bit mono PCM");
                }
                sampleRate = wav.getInt(wav.position() + 4);
            } else if (chunk.equals("data")) {
                // A data size larger than what is left is cut to the remaining bytes, and an odd
                // byte count drops the last byte.
                short[] samples = new short[Math.min(size, wav.remaining()) / 2];
                // The short view starts at the current position and keeps the little-endian order.
                wav.asShortBuffer().get(samples);
                return samples;
            }
            // Chunks are padded to an even length, so an odd size skips one extra byte.
            wav.position(wav.position() + size + (size & 1));
        }
        throw new IllegalArgumentException(file + ": no data chunk");
    }
}
