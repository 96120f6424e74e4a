/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Melody), which no registry serves. The
 * phone's speaker is a device: play and stop print one line each instead.
 */
package com.siemens.mp.game;

public class Melody {
    private final int bpm;
    private final String notes;

    Melody(int bpm, String notes) {
        this.bpm = bpm;
        this.notes = notes;
    }

    public void play() {
        System.out.println("[melody] play at " + bpm + " bpm: " + notes);
    }

    public static void stop() {
        System.out.println("[melody] stop");
    }
}
