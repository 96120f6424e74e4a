/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Sound), which no registry serves. The
 * phone's speaker is a device: each call prints one line instead.
 */
package com.siemens.mp.game;

public class Sound {
    public static void playTone(int frequency, int duration) {
        System.out.println("[sound] tone " + frequency + " Hz, " + duration + " ms");
    }
}
