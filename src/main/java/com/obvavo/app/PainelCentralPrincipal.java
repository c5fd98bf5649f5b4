package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;

import com.obvavo.app.media.midi.MIDIPlayer;

public class PainelCentralPrincipal extends AbstractPainelCentralPrincipal {
    public MIDIPlayer midiPlayer = new MIDIPlayer();

    public PainelCentralPrincipal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
