/*
 * Provides the keyboard adjustment panel, where three wheels and two groups of toggle buttons
 * change the shared configuration at ObvaVoActivity.thiz.teclado.tecladoConfiguration. Each wheel
 * listener records a progress value when a drag starts. On every scroll step it applies only the
 * difference from that value, scaled to a pixel range, and it saves the result to preferences when
 * the drag finishes. The toggles pick the system (C or B) or the row count (3, 4 or 5) and pass
 * the change to gl.atualizarLayouts with a callback that stores the preference.
 * atualizarLayoutTeclado runs a fixed chain of steps: darken the screen, take a screenshot, remove
 * the views, rebuild them across two layout passes, close gaps while a sweep runs over the
 * screenshot, then reload the visible buttons.
 */
package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.TecladoConfigurationNovo.TipoSistema;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.ClippableImageView;
import com.obvavo.free.R;

import it.sephiroth.android.wheel.view.Wheel;

import java.util.List;

public class PainelAjusteTeclado extends AbstractPainelAjustesTeclado {
    public Wheel wlDistHorizontal, wlDistVertical, wlAjusteInclinacao;
    public ToggleButton btnSistemaC, btnSistemaB, btn3Fileiras, btn4Fileiras, btn5Fileiras;

    /**
     * Pixel bounds that convert wheel progress into distances; the maxima start at 65dp but each
     * drag start replaces them with the current button width.
     */
    public float distanciaMinimaHorizontal, distanciaMinimaVertical, distanciaMaximaHorizontal, distanciaMaximaVertical, inclinacaoMaxima;

    /**
     * The vertical listener wraps the drag in onPreAjustarAltura, onDuranteAjustarAltura and
     * onPosAjustarAltura, so the configuration is told when a height change starts, moves and
     * ends.
     */
    private AbstractWheelListenerCalc wheelListenerDistanciaVertical = new AbstractWheelListenerCalc() {
        @Override
        public void onScrollStarted(Wheel wheel, float value, int oldValue) {
            // super must run first, because it sets ultProgress and resets distanciaMaximaVertical
            // before the first onScroll delta is computed.
            super.onScrollStarted(wheel, value, oldValue);
            ObvaVoActivity.thiz.teclado.tecladoConfiguration.onPreAjustarAltura(0, -1, null);
        }

        @Override
        public void onScroll(Wheel wheel, float value, int oldValue) {

            TecladoConfigurationNovo TC = ObvaVoActivity.thiz.teclado.tecladoConfiguration;
            // Delta scaling, traced: with a 100px button width, a wheel move from 0 to 0.2 changes
            // progress from 0.5 to 0.6, so the vertical distance changes by 0.1 × (100 − 0) =
            // 10px.
            float progress = calcPorcentagem(value);

            float delta = progress - ultProgress;
            ultProgress = progress;
            TC.ajustarDistanciaVertical(delta * (distanciaMaximaVertical - distanciaMinimaVertical), true);

            // After each step the new background height is rounded and reported, so the height
            // tracking follows the drag.
            TC.onDuranteAjustarAltura(Math.round(TC.getAlturaBg()));

        }

        @Override
        public void onScrollFinished(Wheel wheel, float value, int oldValue) {
            // The distance is saved only once, when the drag finishes, not on every scroll step.
            Util.salvarConfigPref("disVerticaBotoneiras", ObvaVoActivity.thiz.teclado.tecladoConfiguration.distanciaVertical);
            TecladoConfigurationNovo TC = Util.aa().teclado.tecladoConfiguration;
            TC.onPosAjustarAltura(-1, null);
        }
    };

    /**
     * This listener does not override onScrollStarted, so the base class sets ultProgress, resets
     * both maxima and plays the blip.
     */
    private AbstractWheelListenerCalc wheelListenerDistanciaHorizontal = new AbstractWheelListenerCalc() {
        private String TAG = "wheelListenerDistanciaHorizontalBotoneiras";

        @Override
        public void onScroll(Wheel wheel, float value, int oldValue) {
            float progress = calcPorcentagem(value);
            // The delta is computed before ultProgress is replaced; swapping these two lines would
            // make every delta zero.
            ObvaVoActivity.thiz.teclado.tecladoConfiguration.ajustarDistanciaHorizontal((progress - ultProgress) * (distanciaMaximaHorizontal - distanciaMinimaHorizontal));
            ultProgress = progress;
        }

        @Override
        public void onScrollFinished(Wheel wheel, float value, int oldValue) {
            Util.salvarConfigPref("disHorizontalBotoneiras", ObvaVoActivity.thiz.teclado.tecladoConfiguration.distanciaHorizontal);
            // The starting X is read back from the configuration and saved next to the spacing.
            Util.salvarConfigPref("posXInicialTecla", ObvaVoActivity.thiz.teclado.tecladoConfiguration.getPosXInicial());
        }
    };

    private AbstractWheelListenerCalc wheelListenerInclinacao = new AbstractWheelListenerCalc() {
        private String TAG = "wheelListenerInclinacao";

        // This skips super, so no blip plays and the distance maxima are left alone; ultProgress
        // holds the wheel value as given, not the 0..1 percentage.
        @Override
        public void onScrollStarted(Wheel wheel, float value, int oldValue) {
            ultProgress = value;
            inclinacaoMaxima = ObvaVoActivity.thiz.teclado.tecladoConfiguration.larguraBotao;
        }

        @Override
        public void onScroll(Wheel wheel, float value, int oldValue) {
            // Tilt uses the clamped −1..1 value directly, so a full sweep changes tilt by twice
            // the button width; with an 80px width, moving from 0 to 0.5 adds 40px.
            float progress = Math.max(-1f, Math.min(1f, value));
            ObvaVoActivity.thiz.teclado.tecladoConfiguration.ajustarInclinacao((progress - ultProgress) * inclinacaoMaxima);
            ultProgress = progress;
        }

        @Override
        public void onScrollFinished(Wheel wheel, float value, int oldValue) {
            Util.salvarConfigPref("inclinacaoBotoneiras", ObvaVoActivity.thiz.teclado.tecladoConfiguration.inclinacao);
            Util.salvarConfigPref("posXInicialTecla", ObvaVoActivity.thiz.teclado.tecladoConfiguration.getPosXInicial());
        }
    };

    public PainelAjusteTeclado(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getSoundbankKeyAjustando() {
        // The sound comes from the button at index 19, so arrayBotoes must hold at least 20
        // entries.
        return ObvaVoActivity.thiz.teclado.tecladoConfiguration.arrayBotoes[19].soundBankKey;
    }

    @Override
    protected void inicializarWheels() {

        // These defaults only last until the first drag resets the maxima to the button width.
        float distanciaMaxima = Util.getDp(65);

        distanciaMinimaHorizontal = getResources().getDimension(R.dimen.distanciaHorizontalBotoneiraMin);
        distanciaMaximaHorizontal = distanciaMaxima;
        distanciaMinimaVertical = 0;
        distanciaMaximaVertical = distanciaMaxima;
        inclinacaoMaxima = distanciaMaxima;

        wlDistHorizontal = (Wheel) findViewById(R.id.wheelDistHoriz);
        wlDistVertical = (Wheel) findViewById(R.id.wheelDistVertical);
        wlAjusteInclinacao = (Wheel) findViewById(R.id.wheelInclinacao);

        wlDistHorizontal.setOnScrollListener(wheelListenerDistanciaHorizontal);
        wlDistVertical.setOnScrollListener(wheelListenerDistanciaVertical);
        wlAjusteInclinacao.setOnScrollListener(wheelListenerInclinacao);

        // A one-shot listener that removes itself on the first layout, then fills the wheels from
        // the configuration once the views are measured.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Util.removerGlobalLayout(PainelAjusteTeclado.this, this);
                atualizarWheels();
            }
        });

        btnSistemaC = (ToggleButton)(findViewById(R.id.btnMudarSistemaParaC));
        btnSistemaB = (ToggleButton)(findViewById(R.id.btnMudarSistemaParaB));
        btn3Fileiras = (ToggleButton)(findViewById(R.id.btnTresLinhasBotoneiras));
        btn4Fileiras = (ToggleButton)(findViewById(R.id.btnQuatroBotoneiras));
        btn5Fileiras = (ToggleButton)(findViewById(R.id.btnCincoBotoneiras));

        // The tags carry the values that the click listeners read: the row count (3–5) and the
        // system code (1 or 2) for TipoSistema.parse.
        btn3Fileiras.setTag(3);
        btn4Fileiras.setTag(4);
        btn5Fileiras.setTag(5);
        btnSistemaC.setTag(1);
        btnSistemaB.setTag(2);

        //CONFIGURAR ESTADO INICIAL DOS BOTOES
        TipoSistema sistemaCarregado = TipoSistema.parse(Util.configuracoesPreferences.getInt("sistemaBotoneiras", 1)); //Qual sistema é de aplicativo é carregado primeiro (B ou C)
        int numLinhasBotoneirasExibirLayout = Util.configuracoesPreferences.getInt("numLinhasBotoneirasExibidas", getResources().getInteger(R.integer.numDefaultLinhasBotoneiras)); //Quantas linhas exibir
        ajustarDrawableTipoSistema(sistemaCarregado.isC() ? btnSistemaC : btnSistemaB);
        // Any stored count other than 3 or 4 selects the 5-row button.
        ajustarDrawableNumFileiras(numLinhasBotoneirasExibirLayout == 3 ? btn3Fileiras : (numLinhasBotoneirasExibirLayout == 4 ? btn4Fileiras : btn5Fileiras));

        //CONFIGURAR LISTENER TOGGLE
        View.OnClickListener listenerToggleNumFileiras = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int numFileirasNova = (Integer)v.getTag();

                // A click on the row count already in use does nothing, so no rebuild starts.
                if (numFileirasNova == ((TecladoConfigurationNovo)getComponentSonorizador().getLayoutConfiguration()).getNumLinhasBotoneiras())
                    return;

                alterarNumFileiras(numFileirasNova);
                ajustarDrawableNumFileiras(v);
            }
        };

        View.OnClickListener listenerToggleTipoSistema = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipoSistema novaSelecao = TipoSistema.parse((Integer)v.getTag());

                // Re-selecting the current system is ignored in the same way.
                if (novaSelecao.equals(ObvaVoActivity.thiz.teclado.tecladoConfiguration.tipoSistema))
                    return;

                alterarSistema(novaSelecao);
                ajustarDrawableTipoSistema(v);
            }
        };

        btn3Fileiras.setOnClickListener(listenerToggleNumFileiras);
        btn4Fileiras.setOnClickListener(listenerToggleNumFileiras);
        btn5Fileiras.setOnClickListener(listenerToggleNumFileiras);

        btnSistemaC.setOnClickListener(listenerToggleTipoSistema);
        btnSistemaB.setOnClickListener(listenerToggleTipoSistema);
    }

    private void alterarSistema(final TipoSistema tipoSistema) {
        // MIDI playback is stopped before the layout is rebuilt.
        Util.aa().pararMidiPlayerReproducaoSeEstiver();

        Util.aa().gl.atualizarLayouts(true, new Runnable() {
            @Override
            public void run() {
                // The new system is assigned and saved only inside the callback passed to
                // atualizarLayouts.
                TecladoConfigurationNovo TC = (TecladoConfigurationNovo)getComponentSonorizador().getLayoutConfiguration();
                TC.tipoSistema = tipoSistema;
                Util.salvarConfigPref("sistemaBotoneiras", tipoSistema.getPrefInt());
            }
        }, false, null, null, null);
    }

    /**
     * Scales a button between 0.2 and full size around a pivot half a button width to the right of
     * and below its position. It overshoots when adding and anticipates when removing. The fade
     * covers half of duracao: with 400ms, adding fades in over 0–200ms and removing fades out over
     * 200–400ms.
     */
    public Animation getAnimBotInserindoOuRemovendo(long duracao, Botoneira dup, Teclado TC, boolean acrescentando) {
        float espessuraGrandeVisivel = 1f;
        float escX_inicial = (acrescentando?0.2f:espessuraGrandeVisivel) ,
                escX_final = (acrescentando?espessuraGrandeVisivel:0.2f),
                escY_inicial = (acrescentando?0.2f:espessuraGrandeVisivel),
                escY_final = (acrescentando?espessuraGrandeVisivel:0.2f),
                pivotXValue = dup.getPosX() + TC.tecladoConfiguration.larguraBotao/2f,
                pivotYValue = dup.getPosY() + TC.tecladoConfiguration.larguraBotao/2f;

        ScaleAnimation scaleAnim = new ScaleAnimation(escX_inicial, escX_final, escY_inicial, escY_final, ScaleAnimation.ABSOLUTE, pivotXValue, ScaleAnimation.ABSOLUTE, pivotYValue);
        scaleAnim.setDuration(duracao);
        scaleAnim.setInterpolator(acrescentando?new OvershootInterpolator():new AnticipateInterpolator(1.5f));
        scaleAnim.setFillAfter(true);

        float alphaIni = (acrescentando?0f:1f), alphaFim = (!acrescentando?0f:1f);
        AlphaAnimation alphaAnim = new AlphaAnimation(alphaIni, alphaFim);
        alphaAnim.setFillAfter(true);
        alphaAnim.setStartOffset(acrescentando?0:duracao/2);
        alphaAnim.setDuration(duracao/2);

        // The false argument lets each child animation keep its own interpolator, so the overshoot
        // or anticipate curve applies only to the scale.
        AnimationSet as = new AnimationSet(false);
        as.setFillAfter(true);
        as.addAnimation(alphaAnim);
        as.addAnimation(scaleAnim);

        return as;
    }

    @Override
    protected void atualizarWheels() {
        Util.atualizarWheel(wlDistVertical, distanciaMinimaVertical, distanciaMaximaVertical, ObvaVoActivity.thiz.teclado.tecladoConfiguration.distanciaVertical);
        Util.atualizarWheel(wlDistHorizontal, distanciaMinimaHorizontal, distanciaMaximaHorizontal, ObvaVoActivity.thiz.teclado.tecladoConfiguration.distanciaHorizontal);

        // The tilt wheel spans 0..2×inclinacaoMaxima with zero tilt at the midpoint; with a
        // maximum of 100 and a tilt of −20, the wheel is set to 80 of 200.
        float steps = inclinacaoMaxima*2f;
        float progressoSeekbar =  steps / 2 + ObvaVoActivity.thiz.teclado.tecladoConfiguration.inclinacao;
        Util.atualizarWheel(wlAjusteInclinacao, 0, steps, progressoSeekbar);
    }

    @Override
    public Wheel[] getAllWheels() {
        return new Wheel[] { wlAjusteInclinacao, wlDistVertical, wlDistHorizontal };
    }

    /**
     * Checked toggles are disabled so the chosen option can't be clicked off, and unchecked ones
     * are enabled again, which makes each group behave like radio buttons.
     */
    void pressionarToggle(boolean pressionar, View... views) {
        for(View v : views) {
            ToggleButton t = ((ToggleButton) v);
            t.setChecked(pressionar);
            v.setEnabled(!pressionar);
        }
    }
    /**
     * All system toggles are cleared first, then the given one is checked, so exactly that one
     * ends up selected.
     */
    public void ajustarDrawableTipoSistema(View v) {
        pressionarToggle(false, btnSistemaB, btnSistemaC);
        pressionarToggle(true, v);
    }

    public void ajustarDrawableNumFileiras(View v) {
        pressionarToggle(false, btn3Fileiras, btn4Fileiras, btn5Fileiras);
        pressionarToggle(true, v);
    }

    /**
     * Each button view and its duplicate are removed, then the divider views, before the divider
     * array and the data structures are reset; onFim runs synchronously at the end.
     */
    private void destruirLayoutTeclado(Runnable onFim) {
        TecladoConfigurationNovo TC = (TecladoConfigurationNovo) getComponentSonorizador().getLayoutConfiguration();

        for(Botao b : TC.arrayBotoes) {
            Botoneira bot = ((Botoneira) b);
            if (bot.duplicata != null)
                Util.removerViewFromParent(bot.duplicata);
            Util.removerViewFromParent(bot);
        }

        for(ImageView dividerBg : TC.dividersBg) {
            Util.removerViewFromParent(dividerBg);
        }

        TC.dividersBg = new ImageView[0];
        TC.resetarEstruturasDados();

        if (onFim != null) onFim.run();
    }

    /**
     * The rebuild needs two layout passes. bgBordas can only be sized after the first pass
     * measures the view; the dividers and buttons are created after that, and onFim waits for the
     * second pass.
     */
    private void reconstruirLayoutTeclado(final Runnable onFim) {
        final TecladoConfigurationNovo TC = (TecladoConfigurationNovo) getComponentSonorizador().getLayoutConfiguration();

        TC.preMontarLayout();
        TC.getView().requestLayout();

        Util.chamarOnFimLayout(TC.getView(), new Runnable() {
            @Override
            public void run() {
                TC.bgBordas.getLayoutParams().height = Math.round(TC.getAlturaBgBordasDrawable());
                TC.bgBordas.requestLayout();

                TC.criarDividers(TC.getNumDividersBg());

                TC.montarLayout(false);
                TC.posMontarLayout();

                TC.getView().requestLayout();

                Util.chamarOnFimLayout(TC.getView(), new Runnable() {
                    @Override
                    public void run() {
                        if (onFim != null) onFim.run();
                    }
                });

            }
        });
    }

    private void aplicarCorrecoesLayout(final ClippableImageView ss, boolean juntarGapsPossiveis, final Runnable onPosAnimRodo) {
        final TecladoConfigurationNovo TC = (TecladoConfigurationNovo) getComponentSonorizador().getLayoutConfiguration();
        // Touches stay blocked from here until the sweep animation on the screenshot reports that
        // it has finished.
        Util.aa().toquesPermitidos = false;

        Runnable posPassarRodoAnimListener = new Runnable() {
            @Override
            public void run() {
                Util.aa().toquesPermitidos = true;
                if (onPosAnimRodo != null) onPosAnimRodo.run();
            }
        };

        TC.removerPossiveisGaps(new Runnable() {
            @Override
            public void run() {
                final float calculoGap, limiarGap, gap;
                calculoGap = GerenciadorLayout.restricaoGapTopPCTocouTopTela.getCalculoGap();
                limiarGap = GerenciadorLayout.restricaoGapTopPCTocouTopTela.getLimiarGap();
                gap = TC.getGap();

                // A negative gap scrolls the layout by the larger of the gap and the limit
                // difference. For example, gap −50 with calculoGap 30 and limiarGap 40 (not
                // greater) gives max(−50, 10) = 10.
                if (gap < 0) {
                    // É utilizado aqui um delta de rolagem;
                    final float deltaGap = Math.max(gap, (GerenciadorLayout.restricaoGapTopPCTocouTopTela.isCalculoGapIsMaiorLimiar() ? calculoGap - limiarGap : limiarGap - calculoGap));

                    TC.animarRolarLayoutVerticalmente(deltaGap, false, new Runnable() {
                        public void run() {
                            Util.passarRodoNoScreenshot(ss, posPassarRodoAnimListener);
                        }
                    });
                } else {
                    // With no negative gap, the sweep runs at once without scrolling.
                    Util.passarRodoNoScreenshot(ss, posPassarRodoAnimListener);
                }

            }
        }, juntarGapsPossiveis);
    }

    private void alterarNumFileiras(final int numFileirasMudar) {
        Util.aa().pararMidiPlayerReproducaoSeEstiver();

        // Unlike alterarSistema, the callback only stores the preference and assigns nothing on
        // the configuration.
        Util.aa().gl.atualizarLayouts(true, new Runnable() {
            @Override
            public void run() {
                Util.salvarConfigPref("numLinhasBotoneirasExibidas", numFileirasMudar);
            }
        }, false, null, null, null);
    }

    public void atualizarLayoutTeclado(final Runnable onLayoutAtualizado) {
        Util.aa().exibirRlEscurecer(true, -1, false, true, new ObvaVoActivity.EsmaecerTelaListener() {
            @Override
            public void onFimAnimacao(boolean exibicao, long IdRenderOperation) {
                // The screenshot is taken once the darkening animation ends, and the darkening is
                // then removed; the same screenshot is later swept by aplicarCorrecoesLayout.
                final ClippableImageView ss = Util.tirarScreenshotAcordeon();
                Util.aa().exibirRlEscurecer(false, IdRenderOperation, false, false, null);

                destruirLayoutTeclado(new Runnable() {
                    @Override
                    public void run() {
                        reconstruirLayoutTeclado(new Runnable() {
                            @Override
                            public void run() {
                                aplicarCorrecoesLayout(ss, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Visible buttons are reloaded only after the gap
                                        // correction and the sweep have finished.
                                        getComponentSonorizador().getLayoutConfiguration().carregarBotoesVisiveis(null);
                                        if (onLayoutAtualizado != null) onLayoutAtualizado.run();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shifts every row whose first cell is non-null by the change in keyboard height, except rows
     * listed in idxFileirasAlteradas; when the list is null, all such rows shift.
     */
    private void atualizarPosYBottomMarginEHeight(float alturaTecladoAntes, List<Integer> idxFileirasAlteradas) {
        Teclado teclado = ObvaVoActivity.thiz.teclado;

        RelativeLayout.LayoutParams lpTeclado = (RelativeLayout.LayoutParams) teclado.getLayoutParams();

        // The new height is computed from the row count, button width and vertical distance.
        float alturaTecladoNova = Teclado.calcUtilAlguraBotoneiras(teclado.tecladoConfiguration.getNumLinhasBotoneiras(), teclado.tecladoConfiguration.larguraBotao, teclado.tecladoConfiguration.distanciaVertical);

        float deltaAltura = (alturaTecladoNova - alturaTecladoAntes);

        for(int ind = 0 ; ind < teclado.tecladoConfiguration.matrizBotoneiras.length ; ind++) {

            if (
                   (idxFileirasAlteradas != null && !idxFileirasAlteradas.contains(ind) && teclado.tecladoConfiguration.matrizBotoneiras[ind][0] != null)
                ||  (idxFileirasAlteradas == null && teclado.tecladoConfiguration.matrizBotoneiras[ind][0] != null)
               )

                    for(int j = 0 ; j < teclado.tecladoConfiguration.matrizBotoneiras[ind].length ; j++) {
                        Botoneira bot = teclado.tecladoConfiguration.matrizBotoneiras[ind][j];
                        bot.setPosY(bot.getPosY() + deltaAltura, false);
                    }

            lpTeclado.height = Math.round(alturaTecladoNova);
            teclado.requestLayout();

            // Example: bottomMargin 100 with a 30px growth leaves 70. A positive value switches to
            // fitting the keyboard into the space below the central panel; otherwise the margin
            // becomes the non-positive value.
            float excedente = (lpTeclado.bottomMargin - Math.round(deltaAltura));
            if (excedente > 0) {
                AbstractPainelCentralPrincipal PC = ObvaVoActivity.thiz.PC;

                // The space left is screen height minus the central panel's top margin and height;
                // its ratio to the current keyboard height rescales the buttons.
                float alturaPainelCentralNova = Util.getTamTela().y - (((RelativeLayout.LayoutParams) PC.getLayoutParams()).topMargin + PC.getHeight());

                float porcentagem = alturaPainelCentralNova / lpTeclado.height;

                lpTeclado.height = Math.round(alturaPainelCentralNova);
                lpTeclado.bottomMargin = 0;

                teclado.tecladoConfiguration.atualizarLayoutBotoneiras(porcentagem, false);
            } else {
                lpTeclado.bottomMargin = Math.round(excedente);
            }
        }
    }

    @Override
    public void iniciarMoverTeclado(MotionEvent event) {
        // Dragging the keyboard is handed to tecladoDeBotoesCommons for the start, move and stop
        // events.
        Util.aa().actExt.tecladoDeBotoesCommons.iniciarMoverTeclado(event);
    }

    @Override
    public void duranteMoverTeclado(MotionEvent event) {
        Util.aa().actExt.tecladoDeBotoesCommons.duranteMoverTeclado(event);
    }

    @Override
    public void pararMoverTeclado(MotionEvent event) {
        Util.aa().actExt.tecladoDeBotoesCommons.pararMoverTeclado(event);
    }


    @Override
    protected int getResIdSliderTam() {
        return R.id.sliderTamTeclas;
    }
    @Override
    protected int getResStringTitBgSliderTam() {
        return R.string.titBgSliderTamTeclado;
    }


    /**
     * Base listener for the two distance wheels. ultProgress holds the last 0..1 progress so that
     * each scroll step applies only the change since the previous one.
     */
    abstract class AbstractWheelListenerCalc implements Wheel.OnScrollListener {
        public float ultProgress;

        public float calcPorcentagem(float value) {
            // Clamps to −1..1, then maps to 0..1: −1 gives 0, 0 gives 0.5, 1 gives 1, and 3 is
            // clamped to 1.
            return (Math.max(-1f, Math.min(1f, value)) + 1f) / 2f;
        }

        @Override
        public void onScrollStarted(Wheel wheel, float value, int oldValue) {
            ultProgress = calcPorcentagem(value);
            // Both distance maxima are reset to the current button width on each drag start, so
            // the scaling follows the present button size.
            distanciaMaximaHorizontal = ObvaVoActivity.thiz.teclado.tecladoConfiguration.larguraBotao;
            distanciaMaximaVertical = ObvaVoActivity.thiz.teclado.tecladoConfiguration.larguraBotao;
            // The sample heard while adjusting: a short blip as each drag starts.
            Util.aa().pararSom(Util.aa().tocarSom(getSoundbankKeyAjustando()));
        }
    }
}
