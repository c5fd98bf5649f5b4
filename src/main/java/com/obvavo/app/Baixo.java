package com.obvavo.app;

import android.content.Context;

/**
 * A bass button: a counterbass or bass note, or a chord, by its row.
 */
public class Baixo extends AbstractBaixo {

    public Baixo(Context context, AbstractComponenteSonorizador pai, int numero) {
        super(context, pai, numero, Tipo.TECLA_BRANCA);
    }
}
