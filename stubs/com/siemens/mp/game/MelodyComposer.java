/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.MelodyComposer), which no registry
 * serves: collects the notes of a melody.
 */
package com.siemens.mp.game;

public class MelodyComposer {
    private int bpm;
    private final StringBuffer notes = new StringBuffer();

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length) {
        notes.append(notes.length() == 0 ? "" : " ").append(note).append('/').append(length);
    }

    public Melody getMelody() {
        return new Melody(bpm, notes.toString());
    }
}
