/*
 * Declares the hooks an activity variant fills in. ObvaVoActivity builds its implementation in
 * onCreate with itself as aa, and then calls it to take the panels from the layout, to finish once
 * both layouts are built, for key events, for preference changes and to open panels. The settings
 * screen asks it for extra headers.
 */
package com.obvavo.activity;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.obvavo.app.media.midi.MIDIPlayer;

import java.util.ArrayList;

/**
 * The variant's extension of ObvaVoActivity: hooks the activity, the layout manager, the settings
 * screen and the central panel call at their moments.
 */
public abstract class ObvaVoActivityExtension {
    protected ObvaVoActivity aa;

    public ObvaVoActivityExtension(ObvaVoActivity aa) {
        this.aa = aa;
    }

    public abstract float getMaximoDePixelsQueBaixariaPodeSubir();
    public abstract void atualizarAlturaTecladoChromaticRestaurarConfigBaixaria();
    /**
     * Called in ObvaVoActivity.onCreate right after the extension is built, before the layouts are
     * assembled.
     */
    public abstract void instanciarPaineisCentrais();
    public abstract float getDeslocamentoIdealBaixariaAbrirPC();
    public abstract void abrirPainelAjustesBaixos(boolean abrir, ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener);
    /**
     * The central panel's keyboard toggle calls this with its checked state, a null listener and
     * checarGapAoFechar set to true.
     */
    public abstract void abrirPainelAjustesTeclado(boolean abrir, ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener, boolean checarGapAoFechar);
    public abstract void onIniciarMoverBaixaria();
    public abstract void onDuranteMoverBaixaria(float deltaEventX, float deltaEventY);
    public abstract void onPararMoverBaixaria();
    /**
     * Called with true each time an adjustment panel finishes opening or closing, before touches
     * are allowed again.
     */
    public abstract void restaurarZOrder(boolean knobsNaFrenteDoTeclado);
    public abstract View getViewReferencialRolarLayout();
    public abstract void aplicarCorrecoesAtualizarLayout(boolean animarGaps, Runnable onPosAplicarCorrecoes);
    public abstract void onBtnExpandir();
    public abstract int getResStrTipBtnAutobass();
    public abstract void onAbrirDialoBalaoPrincipal(boolean isChecked, boolean alterarPermissoesToques);
    /**
     * Null entries are allowed; pararMidiPlayerReproducaoSeEstiver skips them.
     */
    public abstract MIDIPlayer[] getAllMidiPlayers();
    public abstract void adicionarHeadersConfigScreenAposGeral(ArrayList<ConfiguracoesActivityInterna.ItemHeader> itens);
    public abstract int getResDwbMarcaBtnExpandir();
    public abstract int getResDwbAAStorePageInappRitmosAuto();
    public abstract void atualizarPosFoleMoverCompat(float posy);
    /**
     * Gets every key event before the activity's own dispatch, which runs anyway.
     */
    public abstract void dispatchKeyEvent(KeyEvent event);
    public abstract int getResDwbBtnExpandirConfig();
    public abstract int getResDwbMarcaBtnAutobass();
    /**
     * Runs after the panels are positioned and before the keyboard panel's onComponenteMontado.
     */
    public abstract void onFimMontouAmbosLayouts();
    public abstract void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
    public abstract void setYBaixariaCompat();
}
