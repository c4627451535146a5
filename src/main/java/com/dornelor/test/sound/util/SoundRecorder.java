/*
 * start() builds the AudioRecord and the reading thread, pause() and resume() stop and restart
 * capture and wake that thread, and release() ends the thread and frees the device. The fields are
 * shared between the calling thread and the reader and are only touched under this object's
 * monitor. That monitor is also the one wait() and notifyAll() use.
 */
package com.dornelor.test.sound.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Measures the microphone's sound level. A thread of its own records 16-bit mono samples at
 * 44100 Hz; each block of 100 ms gives one reading, 10 * log10 of the mean of the squared
 * samples (about 90 dB at full scale, negative or -Infinity for near silence), to the listener set
 * at that moment. The calls may come in any order the activity's lifecycle makes; no reading
 * reaches the listener while paused or after release().
 */
public class SoundRecorder {

    public interface DbListener {
        void onDbChanged(float db);
    }

    private static final int SAMPLE_RATE = 44100;
    /**
     * 4410 samples, which is 100 ms at 44100 Hz.
     */
    private static final int BLOCK_SIZE = SAMPLE_RATE / 10;

    private DbListener listener;
    private AudioRecord audioRecord;
    private Thread thread;
    private boolean paused;
    private boolean released;

    public synchronized void setListener(DbListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the microphone and starts the reading thread. When paused, recording begins with the
     * next resume(). A second call, or one after release(), does nothing.
     */
    public synchronized void start() {
        if (audioRecord != null || released) {
            return;
        }
        // The buffer size is in bytes, so BLOCK_SIZE * 2 makes room for at least one whole block
        // of 16-bit samples, 8820 bytes.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK_SIZE * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // When paused, capture is left off here and resume() starts it.
        if (!paused) {
            audioRecord.startRecording();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "SoundRecorder");
        thread.start();
    }

    public synchronized void pause() {
        paused = true;
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    public synchronized void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        if (audioRecord != null) {
            audioRecord.startRecording();
        }
        // Wakes the reader if it is waiting in record() for the pause to end.
        notifyAll();
    }

    /**
     * Stops the thread and frees the microphone; the recorder can't be started again.
     */
    public void release() {
        Thread reader;
        AudioRecord record;
        synchronized (this) {
            released = true;
            reader = thread;
            record = audioRecord;
            thread = null;
            audioRecord = null;
            if (record != null) {
                record.stop();
            }
            // Wakes a reader blocked in wait() so that it sees released and returns.
            notifyAll();
        }
        // The join runs outside the lock because the reader must take the monitor to leave its
        // loop. The AudioRecord is released only after the thread has ended, so no read can still
        // be using it.
        if (reader != null) {
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (record != null) {
            record.release();
        }
    }

    private void record() {
        short[] buffer = new short[BLOCK_SIZE];
        while (true) {
            AudioRecord record;
            synchronized (this) {
                // Checks the condition in a loop, since notifyAll() can come from release() as
                // well as from resume().
                while (paused && !released) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (released) {
                    return;
                }
                // A local copy, because release() may set the field to null while the read below
                // runs without the lock.
                record = audioRecord;
            }
            int size = 0;
            // Fills the block across short reads. A result of zero or less ends the block early,
            // and whatever was read is still measured.
            while (size < BLOCK_SIZE) {
                int read = record.read(buffer, size, BLOCK_SIZE - size);
                if (read <= 0) {
                    break;
                }
                size += read;
            }
            // A block during which pause() or release() came is dropped.
            synchronized (this) {
                if (size > 0 && !paused && !released && listener != null) {
                    listener.onDbChanged(level(buffer, size));
                }
            }
        }
    }

    /**
     * For example, every sample at 1000 gives a mean square of 1000000 and so 60 dB, samples at
     * 100 give 40 dB, and all zeros give log10(0), which is -Infinity. Each square fits an int, at
     * most 32768 * 32768.
     */
    private static float level(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += samples[i] * samples[i];
        }
        return (float) (10 * Math.log10(sum / count));
    }
}
