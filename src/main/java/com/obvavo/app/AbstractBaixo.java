package com.obvavo.app;

import android.content.Context;

/**
 * A button of the bass (Stradella) layout.
 */
public abstract class AbstractBaixo extends Botao {

    public AbstractBaixo(Context context, AbstractComponenteSonorizador pai, int numero, Tipo tipo) {
        super(context, pai, numero, tipo);
    }
}
