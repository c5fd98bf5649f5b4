package com.obvavo.app;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;
import com.obvavo.free.R;

/**
 * Lays out the Stradella bass: NUM_LINHAS rows (counterbass, bass, major, minor, seventh,
 * diminished) of NUM_COLUNAS buttons, each row shifted right by a slant. The area sits where the
 * saved posYBaixaria puts it, and its rows are placed so that button [4][15] is at the saved posXBaixaria
 * (centred when nothing is saved).
 */
public class BaixariaConfigurationNovo extends AbstractLayoutDeBotoesConfiguration {
    public static final int NUM_LINHAS = 6, NUM_COLUNAS = 20;

    public Baixaria baixaria;
    public AbstractBaixo[][] baixos;
    public EsmaecableComponent esmaecableComponent = new EsmaecableComponent();
    public float larguraBaixo, distanciaBaixos, inclinacaoBaixos;
    private View ivPreenchedorGap;

    /** The dimming overlay over the bass while the keyboard adjustment panel is open. */
    public static class EsmaecableComponent {
        public View ivEsmaecer;
    }

    public BaixariaConfigurationNovo(Baixaria baixaria) {
        this.baixaria = baixaria;
    }

    @Override
    public View getView() {
        return baixaria;
    }

    @Override
    public PreferenceConfigurator inicializarPreferenceConfigurator(Resources res) {
        return new PreferenceConfigurator();
    }

    @Override
    protected void onInitDrawablesBotoes() {
        dBotaoBranco = dBotaoPreto = carregarDrawables(R.drawable.baixo_solta, R.drawable.baixo_press, R.drawable.baixo_press_highlight);
    }

    @Override
    public void resetarEstruturasDados() {
        arrayBotoes = new AbstractBaixo[NUM_LINHAS * NUM_COLUNAS];
        baixos = new AbstractBaixo[NUM_LINHAS][NUM_COLUNAS];
    }

    @Override
    public void preMontarLayout() {
        larguraBaixo = Util.getDp(16);
        distanciaBaixos = Util.getDp(2);
        inclinacaoBaixos = (larguraBaixo + distanciaBaixos) / 3f;
        resetarEstruturasDados();
        baixaria.getLayoutParams().height = Math.round(AbstractTecladoDeBotoesConfiguration.getAlturaStatic(NUM_LINHAS, larguraBaixo, distanciaBaixos) + 2 * distanciaBaixos);
        // StradellaCommons.onPararMoverBaixaria saves y + min(alturaPC/2, |y|): this reads it back.
        float salvo = Util.configuracoesPreferences.getFloat("posYBaixaria", 0), alturaPC = Util.aa().PC.getLayoutParams().height;
        baixaria.setY(salvo >= alturaPC ? salvo - alturaPC / 2f : salvo / 2f);
    }

    @Override
    public void montarLayout() {
        float passo = larguraBaixo + distanciaBaixos;
        float larguraTotal = NUM_COLUNAS * passo - distanciaBaixos + inclinacaoBaixos * (NUM_LINHAS - 1);
        float posX4_15 = Util.configuracoesPreferences.getFloat("posXBaixaria", (Util.getTamTela().x - larguraTotal) / 2f + 15 * passo + 4 * inclinacaoBaixos);
        float posXIni = posX4_15 - 15 * passo - 4 * inclinacaoBaixos;
        for (int linha = 0; linha < NUM_LINHAS; linha++) {
            for (int col = 0; col < NUM_COLUNAS; col++) {
                Baixo b = new Baixo(baixaria.getContext(), baixaria, linha * NUM_COLUNAS + col + 1);
                b.setTipoResource(false, false);
                baixaria.addView(b, new RelativeLayout.LayoutParams(Math.round(larguraBaixo), Math.round(larguraBaixo)));
                b.setX(posXIni + col * passo + linha * inclinacaoBaixos);
                b.setY(distanciaBaixos + linha * passo);
                baixos[linha][col] = b;
                arrayBotoes[b.numero - 1] = b;
            }
        }
    }

    @Override
    public void posMontarLayout() {
        carregarBotoesVisiveis(null);
    }

    public void adicionarIvEsmaecer() {
        if (esmaecableComponent.ivEsmaecer != null) return;
        View v = new View(baixaria.getContext());
        v.setBackgroundColor(Color.argb(160, 0, 0, 0));
        v.setAlpha(0);
        baixaria.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        esmaecableComponent.ivEsmaecer = v;
    }

    public void removerIvEsmaecer() {
        Util.removerViewFromParent(esmaecableComponent.ivEsmaecer);
        esmaecableComponent.ivEsmaecer = null;
    }

    /** Sizes the filler of the gap a moving bass leaves above it (from the top of the screen to its top edge). */
    public void atualizarTamIvPreenchedorGap() {
        if (ivPreenchedorGap == null) {
            ivPreenchedorGap = new View(baixaria.getContext());
            ivPreenchedorGap.setBackgroundResource(R.color.fundoBaixaria);
            ViewGroup pai = (ViewGroup) baixaria.getParent();
            pai.addView(ivPreenchedorGap, pai.indexOfChild(baixaria), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
        }
        ivPreenchedorGap.getLayoutParams().height = Math.max(0, Math.round(baixaria.getY()));
        ivPreenchedorGap.requestLayout();
    }

    /** Closes a gap left above the bass by scaling it up about its bottom edge, then runs onFim. */
    public void removerGapViaScale(Runnable onFim) {
        float gap = baixaria.getY();
        if (gap <= 0) {
            if (onFim != null) onFim.run();
            return;
        }
        float escala = (baixaria.getHeight() + gap) / baixaria.getHeight();
        baixaria.setPivotX(baixaria.getWidth() / 2f);
        baixaria.setPivotY(baixaria.getHeight());
        baixaria.animate().scaleX(escala).scaleY(escala).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT).withEndAction(onFim);
    }
}
