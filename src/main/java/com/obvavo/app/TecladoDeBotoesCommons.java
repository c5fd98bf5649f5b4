/*
 * Moves the keyboard for the bass adjustment panel, for layout rebuilds and for horizontal drags.
 * Opening the panel animates the keyboard down by the panel's height and closing animates it back
 * up, while the activity animates its wheels and sliders and is told when the move ends. A drag
 * must call iniciarMoverTeclado, then duranteMoverTeclado on each move, then pararMoverTeclado,
 * since the last raw X is kept between calls.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

/**
 * Shared logic of the button-keyboard variants: the bass adjustment panel, corrections after a
 * rebuild, and dragging the keyboard sideways.
 */
public class TecladoDeBotoesCommons {
    /**
     * The default divider background height: 4 dp turned into whole pixels for the current
     * density.
     */
    public final float ALTURA_DIVIDER_BG_DEFAULT = Util.getDp(4);
    ObvaVoActivity aa;
    PosDividersListener posDividersListener;
    private float xAnteriorMoverTeclado;

    public interface PosDividersListener {
        float getPosYDivider(int idx);
    }

    public TecladoDeBotoesCommons(ObvaVoActivity aa, int numLinhasEstrutura, int numColunasVisiveis, Object naoUsado, PosDividersListener posDividersListener) {
        this.aa = aa;
        this.posDividersListener = posDividersListener;
    }

    /** Opens the bass adjustment panel by moving the keyboard down by its height, or closes it. */
    public void abrirPainelAjustesBaixos(final boolean abrir, final ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener) {
        if (!abrir) aa.actExt.atualizarAlturaTecladoChromaticRestaurarConfigBaixaria();
        // The shift is the panel's current height, so a panel not yet laid out (height 0) moves
        // nothing.
        final float delta = aa.painelAjustesBaixos.getHeight();
        final float yIni = aa.teclado.getY();
        ValueAnimator va = ValueAnimator.ofFloat(yIni, yIni + (abrir ? delta : -delta)).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aa.teclado.setY((Float) animation.getAnimatedValue());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                aa.onInnerFimAnimacaoAbrirPainelAjustes(abrir, aa.painelAjustesBaixos, userListener);
            }
        });
        va.start();
        aa.onInnerAnimarWheelESlidersAbrirPainelAjustes(abrir, null, aa.painelAjustesBaixos, true);
    }

    /** Removes the gap a rebuild left below the keyboard (animated when asked), then runs onPos. */
    public void aplicarCorrecoesAtualizarLayout(boolean animarGaps, Runnable onPos) {
        // When animated, the gap removal and onPos are both handed to removerPossiveisGaps, and
        // this method returns at once.
        if (animarGaps) {
            aa.teclado.tecladoConfiguration.removerPossiveisGaps(onPos, true);
            return;
        }
        float gap = aa.teclado.tecladoConfiguration.getGap();
        // A positive gap moves the whole layout down by that amount. Example: a 12 px gap shifts
        // the bass, central panel, keyboard and both adjustment panels by 12 px. A zero or
        // negative gap leaves them in place.
        if (gap > 0) Util.moverLayout(gap);
        if (onPos != null) onPos.run();
    }

    public void iniciarMoverTeclado(MotionEvent event) {
        xAnteriorMoverTeclado = event.getRawX();
    }

    public void duranteMoverTeclado(MotionEvent event) {
        // Scrolls by the raw X change since the previous event. Example: going from 300 to 320
        // scrolls by +20.
        aa.teclado.tecladoConfiguration.rolarTecladoPara(event.getRawX() - xAnteriorMoverTeclado, true, false, false);
        xAnteriorMoverTeclado = event.getRawX();
    }

    public void pararMoverTeclado(MotionEvent event) {
        Util.salvarConfigPref("posXInicialTecla", aa.teclado.tecladoConfiguration.posicaoXInicial);
        aa.teclado.tecladoConfiguration.carregarBotoesVisiveis(null);
    }
}
