package com.obvavo.app.media.midi;

/**
 * A player of MIDI sequences (rhythms, automatic bass, the central panel's songs).
 */
public class MIDIPlayer {
    private boolean reproduzindo;

    public boolean isReproduzindo() {
        return reproduzindo;
    }

    public void reproduzir() {
        reproduzindo = true;
    }

    public void parar() {
        reproduzindo = false;
    }
}
