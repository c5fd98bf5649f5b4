package com.obvavo.app;

import android.view.View;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

/**
 * Builds the two button layouts (keyboard and bass) and rebuilds them; holds the restrictions on
 * moving the layout vertically.
 */
public class GerenciadorLayout {
    public static AbstractRestricaoMovimento restricaoGapAcimaBaixaria;
    public static AbstractRestricaoMovimento restricaoGapCaixaRegTocouBottomTela;
    public static AbstractRestricaoMovimento restricaoGapTopPCTocouTopTela;
    public static AbstractRestricaoMovimento restricaoGapAbaixoTeclado;
    public static AbstractRestricaoMovimento restricaoGapPCCTocouBottomTela;

    private final ObvaVoActivity aa;

    /** One vertical restriction: a measured gap, its threshold, and which side of it is allowed. */
    public static abstract class AbstractRestricaoMovimento {
        public abstract float getCalculoGap();

        public abstract float getLimiarGap();

        public abstract boolean isCalculoGapIsMaiorLimiar();
    }

    /** The note-name balloon shown above a pressed key. */
    public static class BalaoExibirNotasHolder {
        public View balao;
    }

    /** A restriction that blocks a move when its gap passes the threshold: above it (acima) or below it. */
    private static abstract class Restricao extends AbstractRestricaoMovimento {
        private final boolean acima;

        Restricao(boolean acima) {
            this.acima = acima;
        }

        @Override
        public float getLimiarGap() {
            return 0;
        }

        @Override
        public boolean isCalculoGapIsMaiorLimiar() {
            return acima;
        }
    }

    public GerenciadorLayout(final ObvaVoActivity aa) {
        this.aa = aa;
        // Gap between the screen's top and the bass's top: it may not go below the bass's upward limit.
        restricaoGapAcimaBaixaria = new Restricao(false) {
            public float getCalculoGap() { return aa.baixaria.getY(); }
            public float getLimiarGap() { return aa.actExt.getMaximoDePixelsQueBaixariaPodeSubir(); }
        };
        // The central panel (its knobs and register box) may not pass the bottom of the screen.
        restricaoGapCaixaRegTocouBottomTela = new Restricao(false) {
            public float getCalculoGap() { return Util.getTamTela().y - (aa.PC.getY() + aa.PC.getHeight()); }
        };
        // The central panel's top may not pass the top of the screen.
        restricaoGapTopPCTocouTopTela = new Restricao(false) {
            public float getCalculoGap() { return aa.PC.getY(); }
        };
        // No gap may open below the keyboard's last row.
        restricaoGapAbaixoTeclado = new Restricao(true) {
            public float getCalculoGap() { return aa.teclado.tecladoConfiguration.getGap(); }
        };
        // The bass adjustment panel's bottom may not pass the bottom of the screen.
        restricaoGapPCCTocouBottomTela = new Restricao(false) {
            public float getCalculoGap() { return Util.getTamTela().y - (aa.painelAjustesBaixos.getY() + aa.painelAjustesBaixos.getHeight()); }
        };
    }

    /**
     * Builds both layouts: init and preMontarLayout now, montarLayout and posMontarLayout after
     * the next layout pass, then onFim.
     */
    public void montarLayouts(final Runnable onFim) {
        final AbstractLayoutDeBotoesConfiguration[] configs = {aa.teclado.tecladoConfiguration, aa.baixaria.baixariaConfiguration};
        for (AbstractLayoutDeBotoesConfiguration c : configs) {
            c.init();
            c.preMontarLayout();
            c.getView().requestLayout();
        }
        Util.chamarOnFimLayout(aa.teclado, new Runnable() {
            @Override
            public void run() {
                for (AbstractLayoutDeBotoesConfiguration c : configs) {
                    c.montarLayout();
                    c.posMontarLayout();
                }
                if (onFim != null) onFim.run();
            }
        });
    }

    /**
     * Takes no touches, saves the keyboard's Y, runs antesDeRemontar (which may change the
     * keyboard's system or row count), then the keyboard panel's rebuild (which takes touches
     * again); once it is done, the layout corrections and the keyboard's Y saved.
     */
    public void atualizarLayouts(boolean animar, final Runnable antesDeRemontar, final boolean animarGaps, Object naoUsado, Object naoUsado2, Object naoUsado3) {
        aa.toquesPermitidos = false;
        // The rebuild puts the keyboard at its saved Y, which a fresh start has not saved yet.
        Util.salvarConfigPref("posYChromatic", aa.teclado.tecladoConfiguration.getPosYParaSalvarPrefs());
        if (antesDeRemontar != null) antesDeRemontar.run();
        aa.painelAjustesTeclado.atualizarLayoutTeclado(new Runnable() {
            @Override
            public void run() {
                aa.actExt.aplicarCorrecoesAtualizarLayout(animarGaps, new Runnable() {
                    @Override
                    public void run() {
                        Util.salvarConfigPref("posYChromatic", aa.teclado.tecladoConfiguration.getPosYParaSalvarPrefs());
                    }
                });
            }
        });
    }

    /**
     * Reduces deltaY so that no restriction is broken: each gap is measured before and after moving
     * the layout by deltaY, and a move that breaks it or makes it worse stops where it reaches its
     * threshold.
     */
    public static float aplicarClampDeltaYBloqueios(float deltaY, AbstractRestricaoMovimento[] restricoes) {
        for (AbstractRestricaoMovimento r : restricoes) {
            float antes = excesso(r);
            Util.moverLayout(deltaY);
            float depois = excesso(r);
            Util.moverLayout(-deltaY);
            if (depois > 0 && depois > antes)
                deltaY *= Math.max(0, -antes) / (depois - antes);
        }
        return deltaY;
    }

    /** How far a restriction's gap is past its threshold (positive: broken). */
    private static float excesso(AbstractRestricaoMovimento r) {
        return r.isCalculoGapIsMaiorLimiar() ? r.getCalculoGap() - r.getLimiarGap() : r.getLimiarGap() - r.getCalculoGap();
    }
}
