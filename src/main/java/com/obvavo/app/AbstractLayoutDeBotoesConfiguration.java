package com.obvavo.app;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obvavo.app.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the buttons of a component. GerenciadorLayout runs init(), then preMontarLayout()
 * (sizes and position), and after a layout pass montarLayout() and posMontarLayout().
 */
public abstract class AbstractLayoutDeBotoesConfiguration {
    /** One button per numero (the first placed one; another row's copy is its duplicata). */
    public Botao[] arrayBotoes;
    public PreferenceConfigurator preferenceConfigurator;
    public TextoExibirNotasInfo txtInfoBotaoBranco = new TextoExibirNotasInfo(new PointF(0.4f, 0.9f));
    public TextoExibirNotasInfo txtInfoBotaoPreto = new TextoExibirNotasInfo(new PointF(0.35f, 0.9f));
    /** Drawables of white and black buttons: released, pressed, pressed and highlighted. */
    protected Drawable[] dBotaoBranco, dBotaoPreto;
    /** The buttons at least partly on screen, as carregarBotoesVisiveis found them. */
    public final List<Botao> botoesVisiveis = new ArrayList<>();

    public interface ReconfigurarBotaoListener {
        void onBotaoReconfigurado(Botao botao, int linha, int coluna);
    }

    public abstract View getView();

    public abstract PreferenceConfigurator inicializarPreferenceConfigurator(Resources res);

    public abstract void resetarEstruturasDados();

    public abstract void preMontarLayout();

    public abstract void montarLayout();

    public abstract void posMontarLayout();

    public void init() {
        preferenceConfigurator = inicializarPreferenceConfigurator(getView().getResources());
        onInitDrawablesBotoes();
    }

    protected abstract void onInitDrawablesBotoes();

    protected Drawable[] carregarDrawables(int solto, int pressionado, int destacado) {
        Resources res = getView().getResources();
        return new Drawable[]{res.getDrawable(solto, null), res.getDrawable(pressionado, null), res.getDrawable(destacado, null)};
    }

    public Drawable getDrawableBotao(Botao b, boolean ehPressionar, boolean ehHightLight) {
        Drawable[] d = b.tipo.ehTeclaBranca() ? dBotaoBranco : dBotaoPreto;
        return d[ehPressionar ? (ehHightLight ? 2 : 1) : 0];
    }

    public TextoExibirNotasInfo getTextoExibirNotasInfo(Botao b, boolean pressionado, boolean destacado) {
        return b.tipo.ehTeclaBranca() ? txtInfoBotaoBranco : txtInfoBotaoPreto;
    }

    /** Removes the buttons, empties the structures and runs onFim. */
    protected void destruirLayout(Runnable onFim) {
        for (Botao b : arrayBotoes)
            if (b != null)
                Util.removerViewFromParent(b);
        resetarEstruturasDados();
        botoesVisiveis.clear();
        if (onFim != null) onFim.run();
    }

    /** Finds again which buttons are on screen, after the layout moved or was scaled. */
    public void carregarBotoesVisiveis(Object naoUsado) {
        botoesVisiveis.clear();
        Rect tela = new Rect(0, 0, Util.getTamTela().x, Util.getTamTela().y);
        for (Botao b : arrayBotoes) {
            if (b == null) continue;
            b.getLocationOnScreen(Util.loc);
            if (Rect.intersects(tela, new Rect(Util.loc[0], Util.loc[1], Util.loc[0] + b.getWidth(), Util.loc[1] + b.getHeight())))
                botoesVisiveis.add(b);
        }
    }
}
