/*
 * Checks that SoundRecorder turns the amplitude set by the test into decibel readings, and that
 * its lifecycle calls stop and resume delivery. Readings reach a CopyOnWriteArrayList through the
 * listener, so the test thread can read its size while the recorder appends. The helpers wait for
 * or rule out new entries.
 */
package com.dornelor.test.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelor.test.sound.util.SoundRecorder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class SoundRecorderTest extends AppTest {
    private final List<Float> readings = new CopyOnWriteArrayList<>();
    private final SoundRecorder recorder = new SoundRecorder();

    /**
     * Polls every 20 ms for at most 150 rounds, about three seconds, and then asserts that at
     * least count readings arrived.
     */
    private void awaitReadings(int count) {
        for (int i = 0; i < 150 && readings.size() < count; i++) {
            sleep(20);
        }
        assertTrue(readings.size() >= count);
    }

    /**
     * Passes only if the list size stays the same across a 100 ms wait, which is how the test
     * shows the recorder has stopped reporting.
     */
    private void assertNoNewReading() {
        int count = readings.size();
        sleep(100);
        assertEquals(count, readings.size());
    }

    /**
     * Uses a new recorder on each call so readings from an earlier level cannot mix in, and
     * returns the first reading after the level is set.
     */
    private float reading(short level) {
        amplitude = level;
        readings.clear();
        SoundRecorder fresh = new SoundRecorder();
        fresh.setListener(readings::add);
        fresh.start();
        awaitReadings(1);
        fresh.release();
        return readings.get(0);
    }

    @Test
    public void aReadingIsTenLog10OfTheMeanSquare() {
        // 1000 squared is 1e6, and 10·log10(1e6) = 60. 32767 squared is about 1.0737e9, which
        // gives about 90.31. Silence gives log10(0), which is negative infinity.
        assertEquals(60f, reading((short) 1000), 0.001f);
        assertEquals(90.3f, reading(Short.MAX_VALUE), 0.01f);
        assertEquals(Float.NEGATIVE_INFINITY, reading((short) 0), 0f);
    }

    @Test
    public void noReadingWhilePausedNorAfterRelease() {
        amplitude = 1000;
        recorder.setListener(readings::add);
        recorder.start();
        awaitReadings(1);
        recorder.pause();
        assertNoNewReading();
        recorder.resume();
        awaitReadings(readings.size() + 1);
        recorder.release();
        assertNoNewReading();
    }

    @Test
    public void anyLifecycleOrderIsTaken() {
        amplitude = 1000;
        new SoundRecorder().release();
        recorder.pause();
        recorder.resume();
        recorder.pause();
        recorder.start();
        recorder.setListener(readings::add);
        assertNoNewReading();
        recorder.resume();
        awaitReadings(1);
        recorder.start();
        recorder.pause();
        recorder.release();
        recorder.release();
        recorder.resume();
        recorder.start();
        assertNoNewReading();
    }
}
