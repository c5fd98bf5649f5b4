package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bass area: the Stradella bass rows laid out by BaixariaConfigurationNovo.
 */
public class Baixaria extends AbstractComponenteSonorizador {
    public BaixariaConfigurationNovo baixariaConfiguration;

    public Baixaria(Context context, AttributeSet attrs) {
        super(context, attrs);
        baixariaConfiguration = new BaixariaConfigurationNovo(this);
    }

    @Override
    public AbstractLayoutDeBotoesConfiguration getLayoutConfiguration() {
        return baixariaConfiguration;
    }
}
