package com.obvavo.app;

import com.obvavo.app.media.midi.MIDIPlayer;

/**
 * The rhythm manager: the drum player and the automatic bass player.
 */
public class GerenciadorRitmos {
    public MIDIPlayer midiPlayer = new MIDIPlayer();
    public MIDIPlayer midiPlayerSmartBass = new MIDIPlayer();
}
