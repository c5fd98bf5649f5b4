package com.obvavo.app;

import android.animation.ValueAnimator;
import android.view.View;

import com.obvavo.activity.ConfiguracoesActivityInterna;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.free.R;

import java.util.ArrayList;

/**
 * The central panel's behaviour shared by the dual-panel variants.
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
        aa.PC.findViewById(R.id.centroPC).setVisibility(abrir ? View.VISIBLE : View.GONE);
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

    /** Shows or hides the main balloon; when asked, keeps touches from the buttons while it shows. */
    public void onAbrirDialoBalaoPrincipal(boolean isChecked, boolean alterarPermissoesToques) {
        View balao = aa.findViewById(R.id.balaoPrincipal);
        balao.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        balao.bringToFront();
        if (alterarPermissoesToques) aa.toquesPermitidos = !isChecked;
    }

    /** The variant's headers after the general one: its rhythms and its automatic bass. */
    public void adicionarHeadersConfigScreenAposGeral(ArrayList<ConfiguracoesActivityInterna.ItemHeader> itens) {
        itens.add(new ConfiguracoesActivityInterna.ItemHeader(aa.getString(R.string.headerRitmos)));
        itens.add(new ConfiguracoesActivityInterna.ItemHeader(aa.getString(getResStrTipBtnAutobass())));
    }

    public int getResDwbMarcaBtnExpandir() {
        return R.drawable.marca_expandir_centro_pc_tiny;
    }

    /** The store page picture of the automatic rhythms. */
    public int getResDwbAAStorePageInappRitmosAuto() {
        return R.drawable.marca_autobass_off_pc_tiny;
    }
}
