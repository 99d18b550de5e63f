package com.beldanix.audio2;

/**
 * Receives the recorder's buffers on its thread, and its failures.
 */
public abstract class AudioListener {
    public abstract void onData(short[] buffer);

    public abstract void onError(int errorCode);
}
