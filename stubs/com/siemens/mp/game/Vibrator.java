/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Vibrator), which no registry serves. The
 * vibrator is a device: each call prints one line instead.
 */
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int duration) {
        System.out.println("[vibrator] " + duration + " ms");
    }
}
