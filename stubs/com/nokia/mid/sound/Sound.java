package com.nokia.mid.sound;

/**
 * Stand-in for the phone maker's speaker API (no registry serves it): it holds the
 * ringtone data undecoded and keeps only its state, playing after play, stopped after
 * stop, released after release. Nothing is heard.
 */
public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    private byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        if (data != null) state = SOUND_PLAYING;
    }

    public void stop() {
        if (data != null) state = SOUND_STOPPED;
    }

    /**
     * Gain is ignored here; the real Sound sets volume.
     */
    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }

    public void release() {
        data = null;
        state = SOUND_UNINITIALIZED;
    }
}
