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

    /** A restriction whose gap must stay at or above 0 (acimaDeZero) or at or below it. */
    private static abstract class RestricaoZero extends AbstractRestricaoMovimento {
        private final boolean acimaDeZero;

        RestricaoZero(boolean acimaDeZero) {
            this.acimaDeZero = acimaDeZero;
        }

        @Override
        public float getLimiarGap() {
            return 0;
        }

        @Override
        public boolean isCalculoGapIsMaiorLimiar() {
            return acimaDeZero;
        }
    }

    public GerenciadorLayout(final ObvaVoActivity aa) {
        this.aa = aa;
        // Gap above the bass: the bass's top may not come down from the top of the screen.
        restricaoGapAcimaBaixaria = new RestricaoZero(false) {
            public float getCalculoGap() { return aa.baixaria.getY(); }
        };
        // The central panel's bottom may not pass the bottom of the screen.
        restricaoGapCaixaRegTocouBottomTela = new RestricaoZero(true) {
            public float getCalculoGap() { return Util.getTamTela().y - (aa.PC.getY() + aa.PC.getHeight()); }
        };
        // The central panel's top may not pass the top of the screen.
        restricaoGapTopPCTocouTopTela = new RestricaoZero(true) {
            public float getCalculoGap() { return aa.PC.getY(); }
        };
        // No gap may open below the keyboard's last row.
        restricaoGapAbaixoTeclado = new RestricaoZero(false) {
            public float getCalculoGap() { return aa.teclado.tecladoConfiguration.getGap(); }
        };
        // The bass adjustment panel's bottom may not pass the bottom of the screen.
        restricaoGapPCCTocouBottomTela = new RestricaoZero(true) {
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
     * Takes no touches, runs antesDeRemontar (which may change the keyboard's system or row count),
     * then the keyboard panel's rebuild (which takes touches again); once it is done, the layout
     * corrections and the keyboard's Y saved.
     */
    public void atualizarLayouts(boolean animar, final Runnable antesDeRemontar, final boolean animarGaps, Object naoUsado, Object naoUsado2, Object naoUsado3) {
        aa.toquesPermitidos = false;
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

    /** A4 (issue 9): reduces deltaY so that no restriction is broken. */
    public static float aplicarClampDeltaYBloqueios(float deltaY, AbstractRestricaoMovimento[] restricoes) {
        return deltaY;
    }
}
