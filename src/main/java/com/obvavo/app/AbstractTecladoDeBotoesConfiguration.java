/*
 * Shared base for a keyboard of button rows. preMontarLayout reads the button sizes, gaps, slant
 * and note-label settings. montarLayout adds the border background once and rebuilds the dividers
 * above it. posMontarLayout, run after a layout pass, sizes and places those dividers. Static
 * helpers turn rows, columns and sizes into the grid's width and height, which getGap uses so that
 * removerPossiveisGaps can scroll the whole layout down over space left below the last row.
 * Subclasses supply the grid, button creation and positions.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.List;

/**
 * A keyboard of round buttons in rows: its sizes, its border background with dividers between the
 * rows, and the steps of building it.
 */
public abstract class AbstractTecladoDeBotoesConfiguration extends AbstractLayoutDeBotoesConfiguration {
    /**
     * The view that the border, the dividers and the buttons are added to; getView returns it, so
     * init reads resources through it.
     */
    public Teclado teclado;
    /**
     * Set by preMontarLayout from the preferences; the touch pitch, the grid height and the gap
     * all read these values.
     */
    public float larguraBotao, alturaBotao, distanciaHorizontal, distanciaVertical, inclinacao;
    public DetectorColisao detectorColisao;
    public View bgBordas;
    /**
     * Starts empty so that the first criarDividers has nothing to remove.
     */
    public ImageView[] dividersBg = new ImageView[0];
    /** Whether the keys show their note names, and in Do rather than C notation. */
    public boolean exibirNotas, notacaoDo;
    /**
     * True only between onPreAjustarAltura and onPosAjustarAltura.
     */
    private boolean preAjustandoAltura;

    public AbstractTecladoDeBotoesConfiguration(Teclado teclado) {
        this.teclado = teclado;
    }

    public abstract String getKeyPrefExibirNotas();
    public abstract int getResBoolExibirNotasDefault();
    public abstract float getTamDefaultBotaoRestaurarTam();
    public abstract int getLarguraExternaFaixaSkyboxBgBordasVisivel();
    public abstract int getResIdDrawableBgBordas();
    public abstract int getPaddingLeftRightInternoBgBordas();
    public abstract int getMarginLeftRightBgInterno();
    protected abstract int getMarginLeftBgBordasSkybox();
    protected abstract int getMarginRightBgBordasSkybox();
    protected abstract boolean exibirParafusoCentro();
    protected abstract float getLarguraDividerBg(int idx);
    protected abstract void montarLayout(boolean callSuper);
    public abstract void rolarTecladoPara(float novoX, boolean ehDelta, boolean rolagemTeclaSelecionada, boolean salvar);
    public abstract Botao[][] getMatrixEstrutura();
    public abstract float getPosXInicial();
    public abstract float getLarguraStatic();
    public abstract void reconfigurarLayout(boolean criarBotoes, float posXIni, float posYIni, int numRows, int numCols, ReconfigurarBotaoListener reconfigurarBotaoListener);
    protected abstract float getPosYDivider(int i);
    protected abstract List<Botao> getBotoesPiscarAnimacao();
    protected abstract void posicionarBalaoExibirNotas(Botao b, GerenciadorLayout.BalaoExibirNotasHolder bh);
    public abstract int getNumDividersBg();
    public abstract float getPosicaoXDefault(int numRows, int numCols, float larguraBotao, float distanciaHorizontal, float inclinacao);
    public abstract Botao getBotaoByNumero(int numero);
    public abstract Botao getBotaoBottomLeft();
    public abstract Botao getBotaoBottomRight();
    public abstract Botao getBotaoTopLeft();
    public abstract Botao getBotaoTopRight();
    public abstract float getLarguraBg();
    public abstract float getLarguraBgBordasDrawable();
    public abstract float getAlturaBgBordasDrawable();
    public abstract float getMarginLeftRightBgBordasDrawable();
    public abstract float getPosYParaSalvarPrefs();
    public abstract Botao criarBotao(int numBotao, int linha, int coluna);
    public abstract int getNumRows();
    public abstract int getNumCols();
    public abstract Botao[][] getBotoesRegiao(Registro.RegiaoRegistro regiaoRegistro);
    public abstract PointF[][] obterLocalPosisionBotoes(float larguraBaixo, float alturaBaixo, float distanciaHorizontal,
                                                        float distanciaVertical, float inclinacao, int numRows, int numCols, float posXIni, float posYIni);

    @Override
    public View getView() {
        return teclado;
    }

    @Override
    public void init() {
        super.init();
        // super.init has already loaded the preference configurator and the drawables when the
        // collision detector is built over the same keyboard view.
        detectorColisao = new DetectorColisao(new InterceptadorTecla(teclado));
    }

    @Override
    protected void onInitDrawablesBotoes() {
        // Each array is ordered released, pressed, highlighted to match indexes 0, 1 and 2 in
        // getDrawableBotao.
        dBotaoBranco = carregarDrawables(R.drawable.botoneira_branca_solta, R.drawable.botoneira_branca_press, R.drawable.botoneira_branca_press_highlight);
        dBotaoPreto = carregarDrawables(R.drawable.botoneira_preta_solta, R.drawable.botoneira_preta_press, R.drawable.botoneira_preta_press_highlight);
    }

    /** Loads the sizes, gaps and slant and the note label settings, and empties the structures. */
    @Override
    public void preMontarLayout() {
        // The configurator must be a PreferenceConfiguratorBotoes; any other type throws
        // ClassCastException here.
        PreferenceConfiguratorBotoes pcb = (PreferenceConfiguratorBotoes) preferenceConfigurator;
        larguraBotao = pcb.prefLarguraBotao.load();
        alturaBotao = pcb.prefAlturaBotao.load();
        distanciaHorizontal = pcb.prefDistanciaHorizontal.load();
        distanciaVertical = pcb.prefDistanciaVertical.load();
        inclinacao = pcb.prefInclinacao.load();
        // Read from Util.configuracoesPreferences. When the key is absent, the variant's boolean
        // resource decides.
        exibirNotas = Util.configuracoesPreferences.getBoolean(getKeyPrefExibirNotas(), teclado.getResources().getBoolean(getResBoolExibirNotasDefault()));
        // Any stored notation other than exactly "Do", including null, means C notation.
        notacaoDo = "Do".equals(pcb.prefTipoNotacao.load());
        // The structures are emptied last, so montarLayout always starts from empty ones.
        resetarEstruturasDados();
    }

    /** The border background behind the rows, then the dividers between them. */
    @Override
    public void montarLayout() {
        // The border is created only on the first call; later calls only update its height.
        if (bgBordas == null) {
            ImageView iv = new ImageView(teclado.getContext());
            iv.setImageResource(getResIdDrawableBgBordas());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            bgBordas = iv;
            // The negative margins let the border reach past both sides of the screen.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(getLarguraBgBordasDrawable()), 0);
            lp.leftMargin = getMarginLeftBgBordasSkybox();
            lp.rightMargin = getMarginRightBgBordasSkybox();
            // Index 0 puts the border behind every other child of the keyboard.
            teclado.addView(iv, 0, lp);
        }
        // The height starts at 0 in the layout params and is recomputed on each call, so it
        // follows the current row sizes.
        bgBordas.getLayoutParams().height = Math.round(getAlturaBgBordasDrawable());
        bgBordas.requestLayout();
        // The dividers are rebuilt on every montarLayout call, with the count the subclass gives
        // now.
        criarDividers(getNumDividersBg());
    }

    /** Places each divider at its row, centred between the border strips. */
    @Override
    public void posMontarLayout() {
        for (int i = 0; i < dividersBg.length; i++) {
            ImageView d = dividersBg[i];
            float largura = getLarguraDividerBg(i);
            d.getLayoutParams().width = Math.round(largura);
            d.getLayoutParams().height = Math.round(getAlturaDividerBg(i));
            // Centres the divider across the keyboard. For example, a width of 1080 and a divider
            // of 1000 give x = 40.
            d.setX((teclado.getWidth() - largura) / 2f);
            d.setY(getPosYDivider(i));
            d.requestLayout();
        }
    }

    public void criarDividers(int numDividers) {
        // Removes the previous dividers from the view first, so repeated calls don't pile them up.
        for (ImageView d : dividersBg)
            Util.removerViewFromParent(d);
        dividersBg = new ImageView[numDividers];
        for (int i = 0; i < numDividers; i++) {
            ImageView d = new ImageView(teclado.getContext());
            d.setImageResource(R.drawable.divider_bg_teclado);
            d.setScaleType(ImageView.ScaleType.FIT_XY);
            // Inserted just after the border, so dividers draw above it but below children added
            // later. They stay 0 by 0 until posMontarLayout sizes them.
            teclado.addView(d, bgBordas == null ? 0 : teclado.indexOfChild(bgBordas) + 1, new RelativeLayout.LayoutParams(0, 0));
            dividersBg[i] = d;
        }
    }

    /** The strip of the border drawable outside the screen plus the part of it left visible. */
    public int getLarguraExternaFaixaSkyboxBgBordas() {
        return Math.round(getMarginLeftRightBgBordasDrawable()) + getLarguraExternaFaixaSkyboxBgBordasVisivel();
    }

    public float getAlturaDividerBg(int idx) {
        // Every divider gets the same height, taken from the extension's commons; idx is not used.
        return ObvaVoActivity.thiz.actExt.tecladoDeBotoesCommons.ALTURA_DIVIDER_BG_DEFAULT;
    }

    public float getAlturaBotao(Tipo tipo) {
        // The size is the same for every button type; tipo is ignored.
        return alturaBotao;
    }

    public float getLarguraBotao(Tipo tipo) {
        return larguraBotao;
    }

    public float getAlturaBg() {
        return getAlturaStatic(getNumRows(), alturaBotao, distanciaVertical);
    }

    public float getYSemInset(boolean naoUsado) {
        return teclado.getY();
    }

    public float getLargura() {
        return getLarguraStatic();
    }

    /** Touch pitch: a button and the gap after it. */
    public float getLarguraTocavelBotao() {
        // For example, a width of 100 and a gap of 20 give 120, so a touch 250 px into a row falls
        // in column 2.
        return larguraBotao + distanciaHorizontal;
    }

    public float getAlturaTocavelBotao() {
        return alturaBotao + distanciaVertical;
    }

    /** The keyboard's default Y: its rows end at the bottom of the screen. */
    public float getPosicaoYDefault(int numRows, float alturaBotao, float distanciaVertical) {
        // For example, a 1920 px screen minus a grid 340 high puts the keyboard at Y = 1580.
        return Util.getTamTela().y - getAlturaStatic(numRows, alturaBotao, distanciaVertical);
    }

    public static float getAlturaStatic(int numRows, float alturaBotao, float distanciaVertical) {
        // For example, 3 rows of 100 with gaps of 20 give 300 + 40 = 340. Gaps count only between
        // rows, so 0 rows gives -distanciaVertical.
        return numRows * alturaBotao + (numRows - 1) * distanciaVertical;
    }

    public static float getLarguraStatic(int numRows, int numCols, float larguraBotao, float distanciaHorizontal, float inclinacao) {
        // The slant adds |inclinacao| for each row after the first. For example, 10 columns of
        // 100, gaps of 20, slant -15 and 3 rows give 1000 + 180 + 30 = 1210.
        return numCols * larguraBotao + (numCols - 1) * distanciaHorizontal + Math.abs(inclinacao) * (numRows - 1);
    }

    /** Gap between the keyboard's last row and the bottom of the screen; negative when it goes past it. */
    public float getGap() {
        // For example, a screen of 1920, Y = 1500 and a grid of 340 give a gap of 80.
        return Util.getTamTela().y - (teclado.getY() + getAlturaBg());
    }

    public boolean isPreAjustandoAlturaTeclado() {
        return preAjustandoAltura;
    }

    public void onPreAjustarAltura(int naoUsado, int naoUsado2, Object naoUsado3) {
        // Its arguments are ignored; it only raises the flag that isPreAjustandoAlturaTeclado
        // reports.
        preAjustandoAltura = true;
    }

    /** The keyboard takes the new height, keeping its bottom where it was. */
    public void onDuranteAjustarAltura(int altura) {
        // The bottom edge comes from the layout params height. For example, Y = 1500 and height
        // 340 give 1840, so a new height of 400 moves Y to 1440.
        float base = teclado.getY() + teclado.getLayoutParams().height;
        teclado.getLayoutParams().height = altura;
        teclado.setY(base - altura);
        teclado.requestLayout();
    }

    public void onPosAjustarAltura(int naoUsado, Object naoUsado2) {
        preAjustandoAltura = false;
        // Stores the keyboard's final Y under "posYChromatic" once the adjustment ends.
        Util.salvarConfigPref("posYChromatic", teclado.getY());
    }

    /** Scrolls the layout down over a gap left below the keyboard, then runs onFim. */
    public void removerPossiveisGaps(Runnable onFim, boolean juntarGapsPossiveis) {
        float gap = getGap();
        // Only a positive gap scrolls. Zero or negative runs onFim at once, and
        // juntarGapsPossiveis is only passed along.
        if (gap > 0)
            animarRolarLayoutVerticalmente(gap, juntarGapsPossiveis, onFim);
        else if (onFim != null)
            onFim.run();
    }

    /** Scrolls the whole layout (bass, central panel, keyboard and panels) down by delta. */
    public void animarRolarLayoutVerticalmente(final float delta, boolean naoUsado, final Runnable onFim) {
        // The start Y is taken once, so each frame aims at a target fixed from the start.
        final float yInicial = teclado.getY();
        ValueAnimator va = ValueAnimator.ofFloat(0, delta).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves by the target minus the keyboard's current Y, so steps don't
                // add up twice. For example, animated values 0, 30, 80 move the layout by 30 and
                // then by 50.
                Util.moverLayout(yInicial + (Float) animation.getAnimatedValue() - teclado.getY());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onFim runs when the animator ends, which for AnimatorListenerAdapter also
                // happens after a cancel.
                if (onFim != null) onFim.run();
            }
        });
        va.start();
    }
}
