package com.obvavo.app;

import android.content.Context;

/**
 * A bass button: a counterbass or bass note, or a chord, by its row.
 */
public class Baixo extends AbstractBaixo {
    public int linha, coluna;

    public Baixo(Context context, AbstractComponenteSonorizador pai, int numero, int linha, int coluna) {
        super(context, pai, numero, Tipo.TECLA_BRANCA);
        this.linha = linha;
        this.coluna = coluna;
    }
}
