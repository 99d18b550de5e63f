/*
 * Captures 16-bit mono microphone audio at 8000 samples per second on a background thread. Each
 * buffer of the requested length is passed to an AudioListener once it is completely filled; a
 * negative read result goes to onError and ends capture. start and stop are synchronized on the
 * recorder, and start calls stop first, so the fields hold one worker and one AudioRecord at a
 * time. The volatile running flag is shared between the caller's thread and the worker and ends
 * both of the worker's loops.
 */
package com.beldanix.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone on its own thread and hands each buffer of the given size to the listener.
 */
public final class AudioRecorder {
    public static final int SAMPLE_RATE = 8000;

    private AudioRecord record;
    private Thread worker;
    private volatile boolean running;

    /** Throws when the microphone can't be opened. */
    public final synchronized void start(final int sizeInShorts, final AudioListener listener) {
        stop();
        int minBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBytes, sizeInShorts * 4));
        if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
            audio.release();
            throw new IllegalStateException("microphone not available");
        }
        audio.startRecording();
        record = audio;
        running = true;
        worker = new Thread("AudioRecorder") {
            @Override
            public void run() {
                while (running) {
                    // A new array is made for each chunk, so a listener may keep the one it
                    // received while the next one fills.
                    short[] buffer = new short[sizeInShorts];
                    int read = 0;
                    while (running && read < sizeInShorts) {
                        // A read may return fewer samples than asked, so the inner loop continues
                        // from the offset reached until the chunk is full or running turns false.
                        int n = audio.read(buffer, read, sizeInShorts - read);
                        if (n < 0) {
                            running = false;
                            listener.onError(n);
                            return;
                        }
                        read += n;
                    }
                    if (running) {
                        listener.onData(buffer);
                    }
                }
            }
        };
        worker.start();
    }

    public final synchronized void stop() {
        running = false;
        if (worker != null) {
            try {
                worker.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }
}
