package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.free.R;

import com.obvavo.app.media.midi.MIDIPlayer;

public class PainelCentralPrincipal extends AbstractPainelCentralPrincipal {
    public MIDIPlayer midiPlayer = new MIDIPlayer();

    public PainelCentralPrincipal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Its btnAjustesTeclado opens the keyboard adjustment panel when checked and closes it when not. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.btnAjustesTeclado).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ObvaVoActivity.thiz.actExt.abrirPainelAjustesTeclado(((ToggleButton) v).isChecked(), null, true);
            }
        });
    }
}
