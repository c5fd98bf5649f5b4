package com.obvavo.app;

import android.animation.ValueAnimator;

import com.obvavo.activity.ConfiguracoesActivityInterna;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.free.R;

import java.util.ArrayList;

/**
 * The central panel's behaviour shared by the dual-panel variants. A5 (issue 9) completes it.
 */
public class DualPainelCentralCommons {
    ObvaVoActivity aa;

    public DualPainelCentralCommons(ObvaVoActivity aa) {
        this.aa = aa;
    }

    /** Opens or closes the centre of the central panel, moving the bass by the ideal shift. */
    public void abrirCentro(final boolean abrir) {
        if (aa.PC.isAberto == abrir) return;
        aa.PC.isAberto = abrir;
        float desloc = aa.actExt.getDeslocamentoIdealBaixariaAbrirPC();
        final float yIni = aa.baixaria.getY();
        final float yFim = yIni + (abrir ? -desloc : desloc);
        ValueAnimator va = ValueAnimator.ofFloat(yIni, yFim).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aa.baixaria.setY((Float) animation.getAnimatedValue());
            }
        });
        va.start();
    }

    /** The central panel's knobs in front of the keyboard, or behind it. */
    public void restaurarZOrder(boolean knobsNaFrenteDoTeclado) {
        if (knobsNaFrenteDoTeclado) aa.PC.bringToFront();
        else aa.teclado.bringToFront();
    }

    public void onBtnExpandir() {
        abrirCentro(!aa.PC.isAberto);
    }

    public int getResStrTipBtnAutobass() {
        return R.string.tipBtnAutobass;
    }

    /** A5 (issue 9): shows or hides the main balloon; keeps touches from the buttons while it shows. */
    public void onAbrirDialoBalaoPrincipal(boolean isChecked, boolean alterarPermissoesToques) {
        if (alterarPermissoesToques) aa.toquesPermitidos = !isChecked;
    }

    /** A5 (issue 9): the variant's headers after the general one. */
    public void adicionarHeadersConfigScreenAposGeral(ArrayList<ConfiguracoesActivityInterna.ItemHeader> itens) {
    }

    public int getResDwbMarcaBtnExpandir() {
        return R.drawable.marca_expandir_centro_pc_tiny;
    }

    /** A5 (issue 9): the store page picture of the automatic rhythms. */
    public int getResDwbAAStorePageInappRitmosAuto() {
        return R.drawable.marca_autobass_off_pc_tiny;
    }
}
