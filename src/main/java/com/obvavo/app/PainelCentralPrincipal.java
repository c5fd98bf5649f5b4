/*
 * The main central panel holds its own MIDI player and wires its four buttons to the activity and
 * to the activity's extension (actExt). inicializarBotoes looks each button up by id among the
 * panel's children, so those views must already be present when it runs. Each listener only
 * forwards the event, so what a button does is decided by the extension, or by the activity for
 * settings.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.obvavo.activity.ConfiguracoesActivityInterna;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.free.R;

public class PainelCentralPrincipal extends AbstractPainelCentralPrincipal {
    public MIDIPlayer midiPlayer = new MIDIPlayer();

    public PainelCentralPrincipal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Its buttons: bass adjustments, expand (with the variant's marker), main balloon, settings. */
    public void inicializarBotoes(final ObvaVoActivity aa) {
        ((ToggleButton) findViewById(R.id.btnAjustesBaixos)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                // The toggle's checked state decides whether the bass adjustment panel opens or
                // closes, and no end callback is passed.
                aa.actExt.abrirPainelAjustesBaixos(isChecked, null);
            }
        });
        ImageButton btnExpandir = (ImageButton) findViewById(R.id.btnExpandir);
        // The marker comes from the extension, so each variant can show its own drawable on the
        // expand button.
        btnExpandir.setImageResource(aa.actExt.getResDwbMarcaBtnExpandir());
        btnExpandir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aa.actExt.onBtnExpandir();
            }
        });
        ((ToggleButton) findViewById(R.id.btnBalaoPrincipal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                // The true asks the extension to also change touch permissions, so the buttons can
                // be kept from touches while the balloon shows.
                aa.actExt.onAbrirDialoBalaoPrincipal(isChecked, true);
            }
        });
        findViewById(R.id.btnConfiguracoes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens as a separate activity on top of this one.
                aa.startActivity(new Intent(aa, ConfiguracoesActivityInterna.class));
            }
        });
    }
}
