package com.obvavo.app;

import android.graphics.PointF;

/**
 * How the note label sits on a button: the fraction of the button's size it takes.
 */
public class TextoExibirNotasInfo {
    public PointF tamanhoUtilizadoFactor;

    public TextoExibirNotasInfo(PointF tamanhoUtilizadoFactor) {
        this.tamanhoUtilizadoFactor = tamanhoUtilizadoFactor;
    }
}
