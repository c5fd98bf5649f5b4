package com.obvavo.app;

import android.graphics.PointF;

/**
 * How the note label sits on a button: the fractions of the button's width (its text size) and
 * height (its box; pressed, it moves down by most of what is left) it takes.
 */
public class TextoExibirNotasInfo {
    public PointF tamanhoUtilizadoFactor;

    public TextoExibirNotasInfo(PointF tamanhoUtilizadoFactor) {
        this.tamanhoUtilizadoFactor = tamanhoUtilizadoFactor;
    }
}
