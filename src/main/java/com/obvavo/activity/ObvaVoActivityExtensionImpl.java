/*
 * Implements the activity extension hooks by building three helper objects from the same activity
 * and passing most calls on to them. StradellaCommons handles the keyboard adjustment panel,
 * dragging of the bass section and the layout scroll reference. DualPainelCentralCommons handles
 * the central panel, z-order, config headers and button resources. TecladoDeBotoesCommons handles
 * the bass adjustment panel and layout corrections, and asks posDividersListener where each
 * divider bar goes. The rest is computed here from the activity's views (bass-section travel,
 * keyboard height) or is an empty hook.
 */
package com.obvavo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.obvavo.app.DualPainelCentralCommons;
import com.obvavo.app.PainelAjusteBaixos;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.app.StradellaCommons;
import com.obvavo.app.Teclado;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.app.TecladoDeBotoesCommons;
import com.obvavo.app.media.midi.MIDIPlayer;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;

public class ObvaVoActivityExtensionImpl extends
        ObvaVoActivityExtension {

    public StradellaCommons stradellaCommons;
    public DualPainelCentralCommons dualPainelCentralCommons;
    public TecladoDeBotoesCommons tecladoDeBotoesCommons;

    /**
     * Field initializers such as posDividersListener run after super(aa) returns and before the
     * rest of this body, so the listener is already set when it is handed to
     * TecladoDeBotoesCommons.
     */
    public ObvaVoActivityExtensionImpl(
            ObvaVoActivity aa) {
        super(aa);
        this.stradellaCommons = new StradellaCommons(aa);
        dualPainelCentralCommons = new DualPainelCentralCommons(aa);
        tecladoDeBotoesCommons = new TecladoDeBotoesCommons(
                aa,
                5,
                8,
                null,
                posDividersListener);
    }

    /**
     * Places each divider bar just below a row of buttons. It reads the divider height through
     * aa.actExt rather than this object, so it only works once the activity's actExt points at an
     * instance with tecladoDeBotoesCommons set.
     */
    TecladoDeBotoesCommons.PosDividersListener posDividersListener = new TecladoDeBotoesCommons.PosDividersListener() {

        @Override
        public float getPosYDivider(int idx) {
            TecladoConfigurationNovo tec = aa.teclado.tecladoConfiguration;
            // Y of the row's first button, plus the button width, minus 10dp, minus half the
            // divider background height centres the bar. Example: y 100, width 80, 10dp = 20px,
            // divider 16 gives 100 + 80 - 20 - 8 = 152.
            return tec.matrizBotoneiras[idx][0].getY()
                    + tec.getLarguraBotao(null)
                    - Util.getDp(10)
                    - aa.actExt.tecladoDeBotoesCommons.ALTURA_DIVIDER_BG_DEFAULT / 2f;
        }
    };

    /**
     * Returns a negative offset because moving up lowers Y. It is limited by whichever is smaller:
     * the gap above the first bass button or the keyboard's bottom margin. Example: topMargin 200
     * with posY -50 gives 150, bottomMargin 90, so the result is -90.
     */
    @Override
    public float getMaximoDePixelsQueBaixariaPodeSubir() {
        return -Math.min(
                Math.abs(((RelativeLayout.LayoutParams) aa.baixaria.getLayoutParams()).topMargin
                        + aa.baixaria.baixariaConfiguration.baixos[0][0]
                                .getPosY()),
                Math.abs(((RelativeLayout.LayoutParams) aa.teclado
                        .getLayoutParams()).bottomMargin));
    }

    /**
     * Uses the static ObvaVoActivity.thiz rather than aa.
     */
    @Override
    public void atualizarAlturaTecladoChromaticRestaurarConfigBaixaria() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ObvaVoActivity.thiz.teclado
                .getLayoutParams();

        // enquanto config tem gap... tentar reduzir
        if (lp.bottomMargin > 0) {
            // Kept as a float so the scale below is a float division and not an int division.
            float alturaOld = lp.height;

            // atualizar min do bottom no caso extremo do painel de ajustes'
            // empurrar o chromatic alem da borda
            lp.height += lp.bottomMargin;
            lp.bottomMargin = 0;

            // Example: height 400 and bottomMargin 100 become height 500, so the button rows are
            // scaled by 1.25.
            float escala = lp.height / alturaOld;

            ObvaVoActivity.thiz.teclado.tecladoConfiguration
                    .atualizarLayoutBotoneiras(escala, false);
        }
    }

    @Override
    public void instanciarPaineisCentrais() {
        aa.instanciarPaineisCentrais();
    }

    @Override
    public float getDeslocamentoIdealBaixariaAbrirPC() {
        return aa.PC.getHeight();
    }

    /**
     * Now handled fully by TecladoDeBotoesCommons. The _OLD variant below keeps the earlier
     * animation built here.
     */
    @Override
    public void abrirPainelAjustesBaixos(final boolean abrir,
            final ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener) {

        tecladoDeBotoesCommons.abrirPainelAjustesBaixos(abrir, userListener);

    }

    public void abrirPainelAjustesBaixos_OLD(final boolean abrir,
            final ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener) {
        final PainelAjusteBaixos painelAjusteBaixos = aa.painelAjustesBaixos;

        final Teclado teclado = aa.teclado;
        long dur = ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT;
        final int delta = painelAjusteBaixos.getHeight();

        // ao fechar, o teclado nao pode ficar acima do fim da tela
        if (!abrir
                && teclado.getY() < Util.tamTela.y
                        - teclado.tecladoConfiguration.getAlturaBg()) {

            RelativeLayout.LayoutParams lp;
            lp = (RelativeLayout.LayoutParams) teclado
                    .getLayoutParams();

            float alturaOld = lp.height;

            // atualizar min do bottom no caso extremo do painel de ajustes'
            // empurrar o chromatic alem da borda
            lp.height += lp.bottomMargin;
            lp.bottomMargin = 0;

            float escala = lp.height / alturaOld;

            throw new UnsupportedOperationException(
                    "ao fechar painel de ajustes baixos o teclado ficou para dentro da tela, aumenta o tamanho do teclado para casar até o final. scale: "
                            + escala);
        }

        float a, b;
        a = teclado.getY();

        // Opening pushes the keyboard down by the panel's height. Closing sends it back to the
        // bottom edge of the central panel PC.
        if (abrir) {
            b = teclado.getY() + delta;
        } else {
            b = aa.PC.getY() + aa.PC.getHeight();
        }

        final ValueAnimator va = ValueAnimator.ofFloat(a, b).setDuration(dur);
        va.setInterpolator(new DecelerateInterpolator());

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                teclado.setY((Float) va.getAnimatedValue());
            }
        });

        // The activity gets its end-of-animation callback only after the keyboard has reached its
        // final Y.
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                aa.onInnerFimAnimacaoAbrirPainelAjustes(
                        abrir,
                        aa.painelAjustesBaixos,
                        userListener);
            }
        });

        va.start();

        // Runs at the same time as the keyboard slide, because it starts right after va.start()
        // without waiting for its end.
        aa.onInnerAnimarWheelESlidersAbrirPainelAjustes(
                abrir,
                null,
                painelAjusteBaixos,
                true);

    }

    @Override
    public void abrirPainelAjustesTeclado(final boolean abrir,
            final ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener,
            final boolean checarGapAoFechar) {

        stradellaCommons.abrirPainelAjustesTeclado(abrir, userListener,
                checarGapAoFechar);

    }

    public void abrirCentro(final boolean abrir) {

        dualPainelCentralCommons.abrirCentro(abrir);

    }

    @Override
    public void onIniciarMoverBaixaria() {
        stradellaCommons.onIniciarMoverBaixaria();
    }

    @Override
    public void onDuranteMoverBaixaria(float deltaEventX, float deltaEventY) {
        stradellaCommons.onDuranteMoverBaixaria(deltaEventX, deltaEventY);
    }

    @Override
    public void onPararMoverBaixaria() {
        stradellaCommons.onPararMoverBaixaria();
    }

    @Override
    public void restaurarZOrder(boolean knobsNaFrenteDoTeclado) {
        dualPainelCentralCommons.restaurarZOrder(knobsNaFrenteDoTeclado);
    }

    @Override
    public View getViewReferencialRolarLayout() {
        return stradellaCommons.getViewReferencialRolarLayout();
    }

    @Override
    public void aplicarCorrecoesAtualizarLayout(boolean animarGaps,
            final Runnable onPosAplicarCorrecoes) {
        tecladoDeBotoesCommons.aplicarCorrecoesAtualizarLayout(animarGaps,
                onPosAplicarCorrecoes);
    }

    @Override
    public void onBtnExpandir() {
        dualPainelCentralCommons.onBtnExpandir();
    }

    @Override
    public int getResStrTipBtnAutobass() {
        return dualPainelCentralCommons.getResStrTipBtnAutobass();
    }

    @Override
    public void onAbrirDialoBalaoPrincipal(boolean isChecked,
            boolean alterarPermissoesToques) {
        dualPainelCentralCommons.onAbrirDialoBalaoPrincipal(isChecked,
                alterarPermissoesToques);
    }

    @Override
    public MIDIPlayer[] getAllMidiPlayers() {
        // Casting PC to PainelCentralPrincipal throws if the central panel is some other type. The
        // order is the central panel player, then the rhythm player, then the smart-bass player.
        return new MIDIPlayer[] {
                ((PainelCentralPrincipal) aa.PC).midiPlayer,
                aa.gerenciadorRitmos.midiPlayer,
                aa.gerenciadorRitmos.midiPlayerSmartBass };
    }

    @Override
    public void adicionarHeadersConfigScreenAposGeral(
            ArrayList<ConfiguracoesActivityInterna.ItemHeader> itens) {
        dualPainelCentralCommons.adicionarHeadersConfigScreenAposGeral(itens);
    }

    @Override
    public int getResDwbMarcaBtnExpandir() {
        return dualPainelCentralCommons.getResDwbMarcaBtnExpandir();
    }

    @Override
    public int getResDwbAAStorePageInappRitmosAuto() {
        return dualPainelCentralCommons.getResDwbAAStorePageInappRitmosAuto();
    }

    /**
     * Does nothing in this variant, and neither do the other empty overrides below.
     */
    @Override
    public void atualizarPosFoleMoverCompat(float posy) {
    }

    @Override
    public void dispatchKeyEvent(KeyEvent event) {
    }

    @Override
    public int getResDwbBtnExpandirConfig() {
        // Returns a fixed tiny drawable here instead of delegating to dualPainelCentralCommons.
        return R.drawable.marca_expandir_centro_pc_tiny;
    }

    @Override
    public int getResDwbMarcaBtnAutobass() {
        return R.drawable.marca_autobass_off_pc_tiny;
    }

    @Override
    public void onFimMontouAmbosLayouts() {
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void setYBaixariaCompat() {
    }
}
