package com.obvavo.app;

/**
 * Kind of a button: white key (natural note) or black key (sharp).
 */
public enum Tipo {
    TECLA_BRANCA, TECLA_PRETA;

    public boolean ehTeclaBranca() {
        return this == TECLA_BRANCA;
    }
}
