/*
 * Lays out a grid of buttons ("Botoneira") inside the teclado view, up to five rows by 19 columns,
 * in one of two arrangements chosen by TipoSistema, and then scrolls, resizes and partly hides it.
 * montarLayout reads the saved X position and calls reconfigurarLayout, which walks the rows from
 * index 4 upward. It hands each placed button to a listener that records it in matrizBotoneiras by
 * row and column, in arrayBotoes and mapTeclas by numero, and links any second button with the
 * same numero as a duplicata. Later calls pass criarBotoes false, which moves the buttons already
 * built after a change in size, gap or slant. resetarEstruturasDados must allocate the arrays
 * before a build, and the row count taken without prefs throws while row 3 is still empty.
 */
package com.obvavo.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TecladoConfigurationNovo extends AbstractTecladoDeBotoesConfiguration {

    /**
     * Columns per row; it also sizes arrayBotoes at three times this (57) and sets the middle
     * column used by the blink animation.
     */
    public static int numBotoneirasLinha = 19;

    public ArrayList<Botao> teclasBrancas;
    public ArrayList<Botao> teclasPretas;
    /**
     * Keyed by numero; only the first button built for a numero is stored, so a repeated one is
     * reached through the stored button's duplicata field.
     */
    public HashMap<Integer, Botao> mapTeclas;

    public static int NUM_TECLA_INICIAL = 1;
    /**
     * Evaluated once when the class loads; with NUM_TECLA_INICIAL at 1 it is ((1-1)/3)*3 = 0, so
     * numero n goes to arrayBotoes index n-1 and soundBankKey n.
     */
    static int FATOR_BORSETA = ((NUM_TECLA_INICIAL-1)/3)*3;

    /**
     * Left X the grid is built from; read from the "posXInicialTecla" pref, shifted by
     * rolarTecladoPara and recomputed by atualizarLayoutBotoneiras.
     */
    public float posicaoXInicial;
    /**
     * Decides each row's starting numero, each row's horizontal phase, where the slant is measured
     * from, which row anchors scrolling and which extra duplicate is hidden.
     */
    public TipoSistema tipoSistema;
    public Drawable dTeclaBrancaSoltaMarcada;
    public Drawable dTeclaBrancaPressMarcada;
    public Drawable dTeclaBrancaPressMarcadaHighlight;

    public TecladoConfigurationNovo(Teclado teclado) {
        super(teclado);
    }

    @Override
    public String getKeyPrefExibirNotas() {
        return "exibirNotasTeclado";
    }

    @Override
    public int getResBoolExibirNotasDefault() {
        return R.bool.exibirNotasTecladoDefault;
    }

    @Override
    public float getTamDefaultBotaoRestaurarTam() {
        return 0;
    }

    @Override
    public int getLarguraExternaFaixaSkyboxBgBordasVisivel() {
        // The visible part of the skybox strip is 7.5 dp when Util.ehTela7Mais is true and 0
        // otherwise.
        return Util.getDp(Util.ehTela7Mais() ?  7.5000005f : 0);
    }

    @Override
    public int getResIdDrawableBgBordas() {
        boolean ehTelaGrande = Util.ehTela7Mais();
        // The large-screen drawable is paired with the larger visible strip and inner padding
        // chosen by the same test.
        return ehTelaGrande ? R.drawable.bg_bordas_teclado_com_skybox_grande_tiny : R.drawable.bg_bordas_teclado_com_skybox_pequeno_tiny;
    }

    @Override
    public int getPaddingLeftRightInternoBgBordas() {
        // Inner padding is 23 dp on large screens and 13 dp otherwise, and it feeds the divider
        // width below.
        return Util.getDp(Util.ehTela7Mais() ? 23 : 13);
    }

    @Override
    public int getMarginLeftRightBgInterno() {
        return Util.getDp(10);
    }

    @Override
    protected int getMarginLeftBgBordasSkybox() {
        // Pulls the bordered background out by the hidden part of its outer strip; a 30 px strip
        // with 10 px visible gives a margin of -20.
        return -getLarguraExternaFaixaSkyboxBgBordas()+(getLarguraExternaFaixaSkyboxBgBordasVisivel());
    }

    @Override
    protected int getMarginRightBgBordasSkybox() {
        // The right margin mirrors the left, so the background overhangs both sides equally.
        return getMarginLeftBgBordasSkybox();
    }

    @Override
    protected boolean exibirParafusoCentro() {
        return true;
    }

    @Override
    protected float getLarguraDividerBg(int idx) {
        getView().getWidth();
        getLarguraExternaFaixaSkyboxBgBordas();
        // A divider spans the view width minus both visible strips and both inner paddings; 1000
        // px with 10 px strips and 20 px paddings gives 1000-20-40 = 940.
        float larguraFaixasSkyboxVisiveis = getLarguraExternaFaixaSkyboxBgBordasVisivel()*2f;
        float paddingsInternos = getPaddingLeftRightInternoBgBordas()*2f;
        return getView().getWidth() //larguraTela
                - larguraFaixasSkyboxVisiveis
                - paddingsInternos;
    }

    public void setTipoSistema(TipoSistema tipoSistema) {
    }

    @Override
    public void init() {
        super.init();

        teclado.getContext();
        // Reads the arrangement from "sistemaBotoneiras", defaulting to 1.
        tipoSistema = TipoSistema.parse( Util.configuracoesPreferences.getInt("sistemaBotoneiras", 1) );
    }

    @Override
    protected void onInitDrawablesBotoes() {
        super.onInitDrawablesBotoes();

        Context ctx = getView().getContext();

        // Extra drawables for marked white buttons, loaded after the base drawables from the
        // view's context.
        dTeclaBrancaSoltaMarcada = ContextCompat.getDrawable(ctx, R.drawable.botoneira_branca_solta_marcada_tres_tiny);
        dTeclaBrancaPressMarcada = ContextCompat.getDrawable(ctx, R.drawable.botoneira_branca_press_marcada_tiny);
        dTeclaBrancaPressMarcadaHighlight = ContextCompat.getDrawable(ctx, R.drawable.botoneira_branca_press_marcada_highlight_tiny);
    }

    @Override
    public void preMontarLayout() {
        super.preMontarLayout();
        // Height and Y use the pref row count (usarPrefs true), which does not need the button
        // matrix to exist.
        float posicaoYInicial = obterPosicaoYInicializacaoComCorrecoes();
        float alturaStatic = getAlturaStatic(getNumLinhasBotoneiras(true), alturaBotao, distanciaVertical);
        teclado.getLayoutParams().height = Math.round(alturaStatic);
        teclado.setY(posicaoYInicial);
    }

    @Override
    public void montarLayout() {
        montarLayout(true);
    }

    @Override
    protected void montarLayout(boolean callSuper) {
        if (callSuper)
            super.montarLayout();

        // A saved X takes priority. Otherwise getPosicaoXDefault centres the grid, and because it
        // also counts rows from prefs it works before any button exists.
        reconfigurarLayout(true, posicaoXInicial = Util.configuracoesPreferences.getFloat("posXInicialTecla", getPosicaoXDefault()), 0f,
                getNumLinhasBotoneiras(true), getNumCols(), new AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener() {
            @Override
            public void onBotaoReconfigurado(Botao botao, int linha, int coluna) {
                teclado.addView(botao);
                // Every new button, duplicates included, goes into the view and into one of the
                // two colour lists; only the array and map entries below depend on whether its
                // numero is new.
                if (botao.tipo.ehTeclaBranca())
                    teclasBrancas.add(botao);
                else
                    teclasPretas.add(botao);

                // Rows are filled from index 4 upward, so the lower row claims the array slot and
                // a later row with the same numero becomes its duplicata. In C with five rows, row
                // 1 repeats the start of row 4 and row 0 repeats the start of row 3.
                int idx = botao.numero - 1 - FATOR_BORSETA;
                if (arrayBotoes[idx] == null) {
                    arrayBotoes[idx] = botao;
                    mapTeclas.put(botao.numero, botao);
                } else {
                    // mesma nota ja inserida em outra linha: guarda como duplicata
                    ((Botoneira) arrayBotoes[idx]).duplicata = (Botoneira) botao;
                }
                // The matrix keeps every button, duplicates included, at its row and column.
                matrizBotoneiras[linha][coluna] = (Botoneira) botao;
            }
        });

        // Hidden buttons are picked only after every row exists, because the duplicata links they
        // read are set by the listener above.
        List<Botoneira> botoneirasOcultas = getBotoneirasOcultas(tipoSistema);
        for(final Botoneira bt : botoneirasOcultas){
            ocultarBotoneira(bt, true);
        }
    }

    @Override
    public void rolarTecladoPara(float novoX, final boolean ehDelta, boolean rolagemTeclaSelecionada, final boolean salvar) {
        // With ehDelta, novoX is already the shift. Otherwise the shift moves the reference row's
        // first button to novoX; novoX -150 with that button at -200 gives +50.
        final float delta = ehDelta
                ? novoX : calcDeltaRolarTeclado(novoX);

        if (ehDelta) {
            posicaoXInicial += delta;
        } else {
            posicaoXInicial = novoX;
        }

        // Only buttons held in arrayBotoes are shifted here; duplicates are not in that array.
        aplicarDeltaRolagem(delta);
    }

    protected float calcDeltaRolarTeclado(float novoX) {
        // C uses row 4 and B uses row 2 because in those rows getPosicaoXInicialCanonica returns
        // posXIni itself and the slant term is 0 (4-4 and 2-2), so their first button sits exactly
        // at the scroll origin.
        Botoneira first = matrizBotoneiras[tipoSistema.isC() ? 4 : 2][0];
        return novoX - first.getPosX();
    }

    protected void aplicarDeltaRolagem(float delta) {
        // The cast holds because resetarEstruturasDados allocates arrayBotoes as a Botoneira[]; an
        // empty slot would throw here.
        for (final Botoneira bot : (Botoneira[]) arrayBotoes) {
            bot.setX(bot.getX() + delta, true);
        }

    }

    public TextoExibirNotasInfo getTextoExibirNotasInfo(Tipo tipo){
        // White buttons share one text info and every other button shares the second.
        return tipo.ehTeclaBranca() ? txtInfoBotaoBranco : txtInfoBotaoPreto;
    }

    public static float getPosicaoYDefaultRolarLayoutChromatic(int numRowsTeclado, float alturaBotaoTeclado, float distanciaVerticalTeclado,
                                                                int numRowsBaixaria, float alturaBotaoBaixaria, float distanciaVerticalBaixaria,
                                                                boolean considerarAlturaDoPainelAjustes){
        // Y for a second grid stacked above this keyboard. It is the keyboard's default Y minus
        // aa.PC's height when isAberto, minus the adjustments panel height if asked, minus that
        // grid's static height. It reads ObvaVoActivity.thiz, so the activity must exist.
        ObvaVoActivity aa = ObvaVoActivity.thiz;
        return aa.teclado.tecladoConfiguration.getPosicaoYDefault(numRowsTeclado, alturaBotaoTeclado, distanciaVerticalTeclado)-
                ((aa.PC.isAberto ? aa.PC.getHeight() : 0f)
                        +( considerarAlturaDoPainelAjustes ? aa.painelAjustesTeclado.getHeight() : 0f)
                        +getAlturaStatic(numRowsBaixaria, alturaBotaoBaixaria, distanciaVerticalBaixaria));
    }

    public float getAlturaBotaoDefault(){
        return alturaBotao;
    }
    public float getDistanciaVerticalDefault(){
        return -1;
    }

    public PreferenceConfiguratorChromatic getPcp() {
        // The cast holds only for the configurator built by inicializarPreferenceConfigurator.
        return (PreferenceConfiguratorChromatic) preferenceConfigurator;
    }

    public float getPorcentagemRolagemByPosicaoAtual(){
        return getPorcentagemRolagemByPosicao(getPosXInicial(), getLargura());
    }
    public static float getPorcentagemRolagemByPosicao(float posicaoXInicial, float larguraTeclado){
        // The fraction is the distance from 0 over the scrollable span; -300 with width 1600 and
        // screen 1000 gives 300/600 = 0.5. Only 0/0 yields NaN, which becomes 0; a nonzero
        // position over a zero span yields infinity.
        float porcentagem = Math.abs(posicaoXInicial) / (larguraTeclado - Util.getTamTela().x) ;
        return (Float.isNaN(porcentagem) ? 0f : porcentagem);
    }

    public float getPosicaoRolagemByPorcentagemDefault(float larguraTeclado){
        // Uses the default stored with prefPosXInicial as the fraction.
        return getPosicaoRolagemByPorcentagem(getPcp().prefPosXInicial.loadDefaultValue().floatValue(),larguraTeclado);
    }
    public static float getPosicaoRolagemByPorcentagem(float porcentagem, float largura){
        // The inverse of getPorcentagemRolagemByPosicao: 0.5 with width 1600 and screen 1000 gives
        // 0.5 * -(600) = -300, a leftward X.
        return (porcentagem) * (-(largura - Util.getTamTela().x));
    }

    public float obterPosicaoYInicializacaoComCorrecoes(){
        PreferenceConfiguratorBotoes pcb = (PreferenceConfiguratorBotoes) preferenceConfigurator;
        // A saved "posYChromatic" value takes priority; otherwise the default Y for the pref row
        // count is used.
        float posicaoYInicial = pcb.prefPosYInicial.exists()
                                ? pcb.prefPosYInicial.load().floatValue()
                                : getPosicaoYDefault(getNumLinhasBotoneiras(true), alturaBotao, distanciaVertical);
        // Clamped to [0, screen height - 10 dp], so a saved Y past the screen is pulled back; a
        // 2000 px screen at density 2 allows at most 1980.
        return Util.clamp(posicaoYInicial, 0, Util.getTamTela().y-Util.getDp(10)
                // margem para o teclado aparecer sempre, no minimo esse espaco, na tela
        );
    }

    @Override
    public Botao[][] getMatrixEstrutura(){
        return matrizBotoneiras;
    }
    @Override
    public float getPosXInicial(){
        // Uses the same reference rows as calcDeltaRolarTeclado: row 4 (the bottom-left button) in
        // C and row 2 in B.
        return tipoSistema.isC() ? getBotaoBottomLeft().getX() : getMatrixEstrutura()[2][0].getX();
    }

    @Override
    public float getLarguraStatic(){
        // Passing the other row with 0 lands on faseFinal in both systems (row 2 in C, row 4 in
        // B), so one full pitch is added; 60 px buttons with 10 px gaps add 70.
        final float posXInicialCanonica = getPosicaoXInicialCanonica(tipoSistema.isC() ? 2 : 4, 0f);
        return getLarguraStatic(getNumRows(), getNumCols(), larguraBotao, distanciaHorizontal, inclinacao)+posXInicialCanonica;
    }
    public static PointF[] obterLocalPosLinha(float posXIni,float posYIni, float larguraBotao, float distanciaHorizontal, int numCols){
        // Evenly spaced points along one row at a fixed Y; start 0 with 60 px buttons, 10 px gaps
        // and 3 columns gives x 0, 70 and 140.
        PointF[] posLinhas = new PointF[numCols];
        for (int i = 0; i < posLinhas.length; i++) {
            PointF ponto = new PointF(posXIni,posYIni);
            posLinhas[i] = ponto;
            posXIni+=larguraBotao+distanciaHorizontal;
        }
        return posLinhas;
    }

    private void innerInserirLinhaBotoes(boolean criarBotoes, int numRow, float posXIni, int numRows, int numCols, int indiceFatorBotoneira, AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener reconfigurarBotaoListener){
        final float posicaoXInicialCanonica = getPosicaoXInicialCanonica(numRow, posXIni);
        // Row X is the phase offset plus a slant. C measures the slant from row 4 (0 at the
        // bottom, 4×inclinacao at row 0); B measures it from row 2 (-2× at row 4, +2× at row 0).
        float nextPosX = posicaoXInicialCanonica + (tipoSistema.isC() ? (inclinacao*(4-numRow)) : (inclinacao*(2-numRow)));
        // Y counts from the topmost built row at 0; with 3 rows, 60 px buttons and 8 px gaps, row
        // 2 sits at 0, row 3 at 68 and row 4 at (3-1)*68 = 136.
        float posYIni = (numRows - (5-numRow))*(alturaBotao+distanciaVertical);
        int posKey = indiceFatorBotoneira;
        // posKey walks a 12-step cycle that sets the colour and note name, while numBotao keeps
        // rising and becomes numero.
        int numBotao=posKey;
        for (int colIdx = 0; colIdx < numCols; colIdx++) {
            // These posKey values give white buttons; every other value gives black.
            boolean ehBranca = posKey == 1 || posKey == 3 || posKey == 5 || posKey == 6 || posKey == 8 || posKey == 10 || posKey == 12;
            Botao bt;
            if(criarBotoes)
                bt = criarBotao(numBotao,posKey, ehBranca, numRow);
            else {
                // When only repositioning, the button already in that slot is reused, so the
                // matrix must hold a full row from an earlier build.
                bt = matrizBotoneiras[numRow][colIdx];
            }
            // Each column adds 3, so a row starting at s holds numeros s, s+3, ..., s+54; rows
            // starting at 1, 2 and 3 together cover 1..57 once each.
            numBotao+=3;
            posKey+=3;
            // passou da oitava: volta para a nota inicial da linha
            posKey = posKey > 12 ? indiceFatorBotoneira-((indiceFatorBotoneira-1)/3)*3 : posKey;
            final float posX = nextPosX;
            nextPosX += + larguraBotao + distanciaHorizontal;
            bt.setX(posX);
            bt.setY(posYIni);
            // Repositioning passes null, so the buttons are moved but not registered again.
            if(reconfigurarBotaoListener != null)
                reconfigurarBotaoListener.onBotaoReconfigurado(bt,numRow,colIdx);

        }
    }

    @Override
    public void reconfigurarLayout(boolean criarBotoes, float posXIni, float posYIni, int numRows, int numCols, AbstractLayoutDeBotoesConfiguration.ReconfigurarBotaoListener reconfigurarBotaoListener) {
        // nota inicial da linha de baixo; muda a cada linha conforme o sistema
        int indiceFatorB = tipoSistema.isC() ? 1 : tipoSistema.isB() ? 3 : -1;

        // Rows run from 4 down to 5-numRows, so 3 rows use 4, 3 and 2, and 5 rows use 4 to 0. The
        // posYIni argument is not read, because each row computes its own Y.
        for (int linha = 4; linha >= (5-numRows); linha--) {
            innerInserirLinhaBotoes(criarBotoes, linha, posXIni, numRows, numCols, indiceFatorB, reconfigurarBotaoListener);

            // Going up the rows, C steps the start 1→2→3→1→2 (skipping 0 after the modulo) and B
            // steps it 3→2→1→3→2.
            if(tipoSistema.isC()){
                indiceFatorB++;
                indiceFatorB%=4;
                if(indiceFatorB == 0)
                    indiceFatorB++;
            }else if(tipoSistema.isB()){
                indiceFatorB--;
                if(indiceFatorB == 0){
                    indiceFatorB=3;
                }
            }
        }
    }

    public List<Botoneira> getBotoneirasOcultas(TipoSistema sistema){
        List<Botoneira> botoneirasOcultas = new ArrayList<>();
        // Each call hides numero 1 and numero 57, the first and last array slots.
        botoneirasOcultas.add((Botoneira) arrayBotoes[0]);
        botoneirasOcultas.add((Botoneira) arrayBotoes[arrayBotoes.length-1]);
        if(sistema.isC()){
            // In C, numero 56 (the last button of row 3) has its duplicate in row 0 hidden; in B
            // it is numero 2 (the first of row 3). With fewer than five rows that duplicata is
            // null and nothing more is added.
            Botoneira duplabt = ((Botoneira) arrayBotoes[arrayBotoes.length - 2]);
            if(duplabt.duplicata != null)
                botoneirasOcultas.add(duplabt.duplicata);
        }else if(sistema.isB()){
            Botoneira duplabt = ((Botoneira) arrayBotoes[1]);
            if(duplabt.duplicata != null)
                botoneirasOcultas.add(duplabt.duplicata);
        }
        return botoneirasOcultas;
    }

    public void ocultarBotoneira(Botoneira b, boolean ocultar) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        b.setVisibility(ocultar ? View.INVISIBLE : View.VISIBLE);
        b.ehOculta = ocultar;
    }


    @Override
    protected float getPosYDivider(int i) {
        // Maps divider index i to a matrix row, then places the divider near that row's lower edge
        // at y + height - (half the divider height + 10% of the height); y 68, height 60 and
        // divider 4 give 68+60-(2+6) = 120.
        int idxTratado = detectorColisao.interceptadorBotoes.getIdxRealEstruturaInterna(i);
        return matrizBotoneiras[idxTratado][0].getY() + getAlturaBotao(null) - (getAlturaDividerBg(idxTratado)/2f + getAlturaBotao(null)*0.10f);
    }

    // deslocamento horizontal inicial de cada linha, alternando conforme o sistema
    private float getPosicaoXInicialCanonica(int numRow, float posXIni) {
        // faseIntermediaria reduces to posXIni + (lb+dh)/2, half a pitch, and faseFinal is a full
        // pitch; 60 px buttons with 10 px gaps give +35 and +70. In C, rows 4 to 0 get 0, 35, 70,
        // 35, 70; in B they get 70, 35, 0, 35, 0.
        float faseIntermediaria = (larguraBotao + posXIni + (distanciaHorizontal/2) - (larguraBotao/2));
        float faseFinal = larguraBotao + posXIni + distanciaHorizontal;

        switch (numRow) {
            case 0:
            case 2:
                return tipoSistema.isC() ? faseFinal : posXIni;
            case 1:
            case 3:
                return faseIntermediaria;
            case 4:
                return tipoSistema.isC() ? posXIni : faseFinal;
            // Row indices outside 0..4 get 0.
            default:
                return 0f;
        }
    }

    public enum TipoSistema {
        C, B;

        public static TipoSistema parse(int prefTipo){
            // 1 maps to C and 2 maps to B; any other value throws ArrayIndexOutOfBoundsException.
            return values()[prefTipo-1];
        }
        public int getPrefInt(){
            // The inverse of parse, so C is saved as 1 and B as 2.
            return ordinal()+1;
        }

        public boolean isC() {
            return equals(C);
        }

        public boolean isB() {
            return equals(B);
        }
    }

    @Override
    protected void destruirLayout(Runnable onFim) {
        // Duplicates are not in arrayBotoes, so each is detached from its parent through its array
        // entry's duplicata link before the base teardown runs.
        for(final Botao bt : arrayBotoes) {
            Botoneira bot = (Botoneira) bt;
            if(bot.duplicata != null)
                Util.removerViewFromParent(bot.duplicata);
        }
        super.destruirLayout(onFim);
    }

    @Override
    protected List<Botao> getBotoesPiscarAnimacao() {
        // Counts rows from the built matrix; 3 rows (4, 3, 2) pick the middle row 3, and 4 or 5
        // rows pick row 2.
        int linha = getNumLinhasBotoneiras() == 3 ? 3 : 2;
        // With 19 columns the middle is 9, so columns 7, 9 and 11 blink.
        int COLUNA_MEIO = getMatrixEstrutura()[2].length/2;
        return Arrays.asList(getMatrixEstrutura()[linha][COLUNA_MEIO-2],
                getMatrixEstrutura()[linha][COLUNA_MEIO],
                getMatrixEstrutura()[linha][COLUNA_MEIO+2]);
    }

    @Override
    protected void posicionarBalaoExibirNotas(Botao b, GerenciadorLayout.BalaoExibirNotasHolder bh) {
        float larguraBotao = getLarguraBotao(b.tipo);
        Botoneira botoneira = (Botoneira) b;
        // With a duplicate, X is the midpoint of the gap between this button's right edge and the
        // duplicate's left edge, minus half a button; x 100, width 60 and duplicate at 400 give
        // 160 + 120 - 30 = 250. Without one, it is the button's centre offset by the view X, minus
        // half the balloon width.
        float posX = botoneira.duplicata != null
                // centraliza entre a botoneira e sua duplicata
                ? b.getX() + larguraBotao + (botoneira.duplicata.getX() - (b.getX() + larguraBotao)) / 2f - larguraBotao / 2f
                : b.getX() + getView().getX() + larguraBotao / 2f - bh.balao.getLayoutParams().width / 2f;
        // Y does not depend on the button.
        float posY = getYSemInset(false);
        bh.balao.setX(posX);
        bh.balao.setY(posY);
    }

    /**
     * Scales the buttons, gaps and slant by deltaAltura (a ratio), keeping the keyboard's top and
     * horizontal centre; with salvarPrefsBackground its Y is saved too.
     */
    public void atualizarLayoutBotoneiras(float deltaAltura, boolean salvarPrefsBackground) {
        // The centre is taken with getLargura before the sizes change and the left edge is set
        // after, so any change in getLargura is split evenly between the two sides; left -200 with
        // width 1400 gives centre 500, and a width of 1540 afterwards gives -270.
        float centroX = posicaoXInicial + getLargura() / 2f;
        larguraBotao *= deltaAltura;
        alturaBotao *= deltaAltura;
        distanciaHorizontal *= deltaAltura;
        distanciaVertical *= deltaAltura;
        inclinacao *= deltaAltura;
        posicaoXInicial = centroX - getLargura() / 2f;
        // Every filled slot, duplicates included, gets the new size rounded to whole pixels; empty
        // rows hold nulls and are skipped.
        for (Botoneira[] linha : matrizBotoneiras)
            for (Botoneira bot : linha)
                if (bot != null) {
                    bot.getLayoutParams().width = Math.round(larguraBotao);
                    bot.getLayoutParams().height = Math.round(alturaBotao);
                }
        teclado.getLayoutParams().height = Math.round(getAlturaBg());
        reposicionarBotoneiras();
        if (salvarPrefsBackground)
            Util.salvarConfigPref("posYChromatic", getPosYParaSalvarPrefs());
    }

    /** Puts the built buttons, the border background and the dividers where the current sizes say. */
    private void reposicionarBotoneiras() {
        // Reuses the built buttons (criarBotoes false, no listener), so the matrix must be full
        // and row 3 must be filled for the row count taken without prefs.
        reconfigurarLayout(false, posicaoXInicial, 0f, getNumLinhasBotoneiras(), getNumCols(), null);
        // The border background height follows the pref row count and the current button height
        // and gap.
        bgBordas.getLayoutParams().height = Math.round(getAlturaBgBordasDrawable());
        posMontarLayout();
        teclado.requestLayout();
    }

    @Override
    public int getNumDividersBg() {
        return getNumLinhasBotoneiras(true) - 1;
    }


    @Override
    public PreferenceConfigurator inicializarPreferenceConfigurator(Resources res) {
        PreferenceConfigurator.Pref<Boolean> prefPressaoHabilitada = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyPressaoTeclas), R.bool.valorDefaultHabilitarPressaoTeclas, Boolean.class, 1);
        PreferenceConfigurator.Pref<Integer> prefCalibPressao = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyPressaoTeclasSeekBar), R.integer.valorDefaultPressaoTeclasSeekBar, Integer.class, 1);
        prefCalibPressao.extra = R.integer.valorMaxPressaoTeclasSeekBar;
        PreferenceConfigurator.Pref<Boolean> prefSustainHabilitado = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeySustainTeclas), R.bool.valorDefaultHabilitarSustainTeclas, Boolean.class, 1);
        PreferenceConfigurator.Pref<Integer> prefDuracaoSustain = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeySustainTeclasSeekBar), R.integer.valorDefaultSustainTeclasSeekBar, Integer.class, 1);
        PreferenceConfigurator.Pref<String> prefTipoVibracao = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyVibrarTeclas), R.string.valorDefaultHabilitarVibracaoTeclas, String.class, 1);
        PreferenceConfigurator.Pref<String> prefTipoNotacao = new PreferenceConfigurator.Pref<>(res.getString(R.string.configuracoesPrefKeyNotacaoExibirNotas), R.string.valorDefaultNotacaoExibirNotas, String.class, 1);

        // Besides building the prefs, this sets inclinacao, tipoSistema and posicaoXInicial
        // straight from the saved values.
        inclinacao =   Util.configuracoesPreferences.getFloat("inclinacaoBotoneiras", res.getDimension(R.dimen.inclinacaoBotoneira));
        tipoSistema =  TipoSistema.parse( Util.configuracoesPreferences.getInt("sistemaBotoneiras", 1));
        posicaoXInicial = Util.configuracoesPreferences.getFloat("posXInicialTecla", 0);

        PreferenceConfiguratorBotoes.Pref<Float> prefLarguraBotao = new PreferenceConfiguratorBotoes.Pref<>("larguraTeclaBranca", R.dimen.tamanhoBotoneira, Float.class, 2);
        // Height uses the width key and dimen, so both read the same saved value;
        // getKeyPrefAlturaBotao below returns the same key.
        PreferenceConfiguratorBotoes.Pref<Float> prefAlturaBotao = new PreferenceConfiguratorBotoes.Pref<>("larguraTeclaBranca", R.dimen.tamanhoBotoneira, Float.class, 2);
        PreferenceConfiguratorBotoes.Pref<Float> prefDistanciaHorizontal = new PreferenceConfiguratorBotoes.Pref<>("disHorizontalBotoneiras", R.dimen.distanciaHorizontalBotoneira, Float.class, 2);
        PreferenceConfiguratorBotoes.Pref<Float> prefDistanciaVertical = new PreferenceConfiguratorBotoes.Pref<>("disVerticaBotoneiras", R.dimen.distanciaVerticalBotoneira, Float.class, 2);
        PreferenceConfiguratorBotoes.Pref<Float> prefInclinacao = new PreferenceConfiguratorBotoes.Pref<>("inclinacaoBotoneiras", R.dimen.inclinacaoBotoneira, Float.class, 2);
        PreferenceConfiguratorBotoes.Pref<Float> prefPosXInicial = new PreferenceConfiguratorBotoes.Pref<>("posXInicialTecla", -1, Float.class, 2);
        PreferenceConfiguratorBotoes.Pref<Float> prefPosYInicial = new PreferenceConfiguratorBotoes.Pref<>("posYChromatic", -1, Float.class, 2);

        return new PreferenceConfiguratorChromatic(prefPressaoHabilitada,
                prefCalibPressao, prefSustainHabilitado, prefDuracaoSustain, prefTipoVibracao, prefTipoNotacao, prefLarguraBotao, prefAlturaBotao,
                prefDistanciaHorizontal, prefDistanciaVertical, prefInclinacao, prefPosXInicial, prefPosYInicial);
    }


    static class PreferenceConfiguratorChromatic extends PreferenceConfiguratorBotoes {

        public PreferenceConfiguratorChromatic(Pref<Boolean> prefPressaoHabilitada,
                                               Pref<Integer> prefCalibracaoPressao,
                                               Pref<Boolean> prefSustainHabilitado,
                                               Pref<Integer> prefDuracaoSustain,
                                               Pref<String> prefTipoVibracao,
                                               Pref<String> prefTipoNotacao,
                                               Pref<Float> prefLarguraBotao, Pref<Float> prefAlturaBotao, Pref<Float> prefDistanciaHorizontal, Pref<Float> prefDistanciaVertical, Pref<Float> prefInclinacao, Pref<Float> prefPosXInicial, Pref<Float> prefposYInicial) {
            super(prefPressaoHabilitada,
                    prefCalibracaoPressao, prefSustainHabilitado, prefDuracaoSustain, prefTipoVibracao, prefTipoNotacao, prefLarguraBotao, prefAlturaBotao, prefDistanciaHorizontal, prefDistanciaVertical, prefInclinacao, prefPosXInicial, prefposYInicial);
        }

        int getResIdLarguraBotaoDefault() {
            return R.dimen.tamanhoBotoneira;
        }
        String getKeyPrefLarguraBotao() {
            return "larguraTeclaBranca";
        }

        /**
         * The height default and key delegate to the width ones, which matches prefAlturaBotao.
         */
        int getResIdAlturaBotaoDefault() {
            return getResIdLarguraBotaoDefault();
        }
        String getKeyPrefAlturaBotao() {
            return getKeyPrefLarguraBotao();
        }

        int getResIdDistanciaHorizontalDefault(){
            return R.dimen.distanciaHorizontalBotoneira;
        }
        String getKeyPrefDistanciaHorizontal(){
            return "disHorizontalBotoneiras";
        }
        int getResIdDistanciaVerticalDefault(){
            return R.dimen.distanciaVerticalBotoneira;
        }
        String getKeyPrefDistanciaVertical(){
            return "disVerticaBotoneiras";
        }
        int getResIdInclinacaoDefault(){
            return R.dimen.inclinacaoBotoneira;
        }
        String getKeyPrefInclinacao(){
            return "inclinacaoBotoneiras";
        }


        public int getResIdPrefPressaoHabilitadaDefault(){
            return R.bool.valorDefaultHabilitarPressaoTeclas;
        }
        public int getResIdKeyPrefPressaoHabilitada(){
            return R.string.configuracoesPrefKeyPressaoTeclas;
        }
    }

    @Override
    public float getPosicaoXDefault(int numRows, int numCols, float larguraBotao, float distanciaHorizontal, float inclinacao) {
        // Centres the grid on screen; a static width of 1400 on a 1000 px screen gives -(400/2) =
        // -200.
        return -((getLarguraStatic(numRows, numCols, larguraBotao, distanciaHorizontal, inclinacao)
                -Util.getTamTela().x)/2);
    }

    public float getPosicaoXDefault(){
        return getPosicaoXDefault(getNumLinhasBotoneiras(true), getNumCols(), larguraBotao, distanciaHorizontal, inclinacao);
    }

    @Override
    public Botao getBotaoByNumero(int numero){
        // A numero with no entry, including those held only by a duplicate, gives null.
        return mapTeclas.get(numero);
    }

    @Override
    public Botao getBotaoBottomLeft(){
        String concatStringDebug = "[";
        // The bottom row is index 4, since rows are filled from 4 upward.
        Botoneira bottomLeft = matrizBotoneiras[matrizBotoneiras.length - 1][0];
        for(int i = 0; i < matrizBotoneiras[matrizBotoneiras.length - 1].length; i++){
            concatStringDebug += ", "+matrizBotoneiras[matrizBotoneiras.length - 1][i].notaExibirNotas;
        }
        return bottomLeft;
    }

    @Override
    public Botao getBotaoBottomRight(){
        // The last column of row 4.
        return matrizBotoneiras[matrizBotoneiras.length - 1][getNumCols()-1];
    }

    @Override
    public  Botao getBotaoTopLeft(){
        // The row index comes from getIdxRealEstruturaInterna(0) rather than a fixed 0, since row
        // 0 stays empty with fewer than five rows.
        return matrizBotoneiras[
                detectorColisao.interceptadorBotoes.getIdxRealEstruturaInterna(0)][0];
    }

    @Override
    public Botao getBotaoTopRight(){
        return matrizBotoneiras[
                detectorColisao.interceptadorBotoes.getIdxRealEstruturaInterna(0)][getNumCols()-1];
    }

    @Override
    public float getLarguraBg() {
        return Util.getTamTela().x;
    }

    @Override
    public float getLarguraBgBordasDrawable() {
        float marginLeftRightSkybox = getMarginLeftRightBgBordasDrawable();
        // The bordered drawable is the screen width plus a 25 dp margin on each side.
        return Util.getTamTela().x+(marginLeftRightSkybox*2);
    }

    @Override
    public float getAlturaBgBordasDrawable() {
        return getAlturaStatic(getNumLinhasBotoneiras(true), alturaBotao, distanciaVertical);
    }

    @Override
    public float getMarginLeftRightBgBordasDrawable(){
        return Util.getDp(25);
    }

    @Override
    public float getPosYParaSalvarPrefs() {
        return teclado.getY();
    }

    public float getPosXDrawTextExibirNotas(Tipo tipoBotao, boolean down){
        return 0;
    }
    public float getPosYDrawTextExibirNotas(Tipo tipoBotao, boolean down){
        return 0;
    }

    public Botao criarBotao(int numBotao, int posKey, boolean ehBranca, int numRow) {
        // posKey 1..12 becomes index 0..11 into the two note-name tables.
        int idxNota = posKey - 1;
        String[] notas = {Tecla.TECLAS_EXIBIR_NOTAS_NOTACAO_C[idxNota], Tecla.TECLAS_EXIBIR_NOTAS_NOTACAO_DO[idxNota]};
        Botoneira botoneira = new Botoneira(teclado.getContext(), teclado, notas, numBotao,
                ehBranca ? Tipo.TECLA_BRANCA : Tipo.TECLA_PRETA);
        // Buttons at posKey 1 or 6 are flagged ehMarcada.
        botoneira.ehMarcada = posKey == 1 || posKey == 6;
        // The key is numero minus FATOR_BORSETA, so "1" to "57" at the current values.
        botoneira.soundBankKey = String.valueOf(botoneira.numero - FATOR_BORSETA);
        botoneira.setScaleType(ImageView.ScaleType.FIT_XY);
        // ehTopo marks the topmost built row, 5 minus the pref row count: row 2 for 3 rows and row
        // 0 for 5.
        botoneira.ehTopo = numRow == 5 - getNumLinhasBotoneiras(true);
        botoneira.setTipoResource(false, false);
        // Sized from the current larguraBotao and alturaBotao, rounded to whole pixels.
        botoneira.setLayoutParams(new RelativeLayout.LayoutParams(Math.round(larguraBotao), Math.round(alturaBotao)));
        return botoneira;
    }

    @Override
    public Botao criarBotao(int numBotao, int linha, int coluna) {
        return null;
    }

    public void ajustarDistanciaVertical(float offset, boolean resize) {
        distanciaVertical += offset;
        // Repositions only when resize is true, so several offsets can be added before a single
        // relayout.
        if (resize) reposicionarBotoneiras();
    }
    public void ajustarDistanciaHorizontal(float offset) {
        distanciaHorizontal += offset;
        // Horizontal gap and slant changes reposition at once.
        reposicionarBotoneiras();
    }
    public void ajustarInclinacao(float offset) {
        inclinacao += offset;
        reposicionarBotoneiras();
    }
    public void atualizarBGTecladoBotoneiras(int numLinhas){

    }

    @Override
    public int getNumRows() {
        // Counts from the built matrix, so this throws before a build.
        return getNumLinhasBotoneiras();
    }


    @Override
    public int getNumCols() {
        return numBotoneirasLinha;
    }


    public Botoneira[][] matrizBotoneiras;

    public int getNumLinhasBotoneiras() {
        return getNumLinhasBotoneiras(false);
    }

    public int getNumLinhasBotoneiras(boolean usarPrefs) {
        // 3 is the answer when row 3 is filled but row 1 is not.
        int lins = 3;
        if(usarPrefs)
            return Util.configuracoesPreferences.getInt("numLinhasBotoneirasExibidas", Util.appCtx().getResources().getInteger(R.integer.numDefaultLinhasBotoneiras));

        // Rows fill from 4 upward, so an empty row 3 means fewer than two rows are built, a filled
        // row 1 means at least four, and a filled row 0 means five.
        if(matrizBotoneiras[3][0] == null)
            throw new RuntimeException("N\u00e3o deve chamar esse metodo passando usarDasPrefs==false quando ainda n\u00e3o est\u00e1 montado o layout");
        else if(matrizBotoneiras[1][0] != null) {
            lins = 4;
            if(matrizBotoneiras[0][0] != null)
                lins = 5;
        }
        return lins;
    }

    @Override
    public void resetarEstruturasDados() {
        teclasBrancas = new ArrayList<>();
        teclasPretas = new ArrayList<>();
        mapTeclas = new HashMap<>();
        // 57 slots hold numeros 1..57 from the three distinct row starts; the repeats in rows 1
        // and 0 become duplicates instead.
        arrayBotoes = new Botoneira[numBotoneirasLinha*3];
        // Five rows of 19 slots are allocated up front; rows above the built count stay null,
        // which getNumLinhasBotoneiras relies on.
        matrizBotoneiras = new Botoneira[5][];
        for (int i = 0; i < matrizBotoneiras.length; i++)
            matrizBotoneiras[i] = new Botoneira[numBotoneirasLinha];
    }


    @Override
    public Botao[][] getBotoesRegiao(Registro.RegiaoRegistro regiaoRegistro) {
        // Every region gets the whole matrix.
        return matrizBotoneiras;
    }

    @Override
    public PointF[][] obterLocalPosisionBotoes(float larguraBaixo, float alturaBaixo, float distanciaHorizontal,
                                               float distanciaVertical, float inclinacao, int numRows, int numCols, float posXIni, float posYIni) {
        return new PointF[0][];
    }
}
