package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The treble keyboard: rows of chromatic buttons laid out by TecladoConfigurationNovo.
 */
public class Teclado extends AbstractComponenteSonorizador {
    public TecladoConfigurationNovo tecladoConfiguration;

    public Teclado(Context context, AttributeSet attrs) {
        super(context, attrs);
        tecladoConfiguration = new TecladoConfigurationNovo(this);
    }

    @Override
    public AbstractLayoutDeBotoesConfiguration getLayoutConfiguration() {
        return tecladoConfiguration;
    }

    /** Height of numLinhas rows of square buttons with the vertical gap between them. */
    public static float calcUtilAlguraBotoneiras(int numLinhas, float larguraBotao, float distanciaVertical) {
        return AbstractTecladoDeBotoesConfiguration.getAlturaStatic(numLinhas, larguraBotao, distanciaVertical);
    }
}
