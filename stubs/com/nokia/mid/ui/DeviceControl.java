package com.nokia.mid.ui;

/**
 * Stand-in for the phone maker's device control (no registry serves it):
 * there is no vibra motor here, so it only keeps whether the vibra runs.
 */
public class DeviceControl {

    /** True between startVibra and stopVibra. */
    public static boolean vibraOn = false;

    /**
     * Duration is ignored; the real vibra stops after it.
     */
    public static void startVibra(int frequency, long duration) {
        vibraOn = true;
    }

    public static void stopVibra() {
        vibraOn = false;
    }
}
