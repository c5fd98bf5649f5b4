package com.obvavo.app;

import android.widget.RelativeLayout;

/**
 * Finds the button under a touch on a grid of buttons that do not overlap: the row from the Y, the
 * column from the X within that row.
 */
public abstract class AbstractInterceptadorBotoesSemOverlap {
    protected RelativeLayout interceptador;

    public AbstractInterceptadorBotoesSemOverlap(RelativeLayout interceptador) {
        this.interceptador = interceptador;
    }

    protected abstract float getLarguraTocavelBotao();
    protected abstract float getAlturaTocavelBotao();
    public abstract float getPosXInicialContainer(int idxLinha);
    public abstract float getPosYInicialContainer();
    protected abstract int getNumLinhas();
    protected abstract int getNumCols(int idxLinha);
    protected abstract boolean inverterIndiceLinha();
    protected abstract boolean inverterIndiceColuna();
    protected abstract Botao getBotao(int idxLinha, int idxCol);

    /** Maps a visible row index onto the row of the internal structure. */
    protected int getIdxRealEstruturaInterna(int idxLinha) {
        return idxLinha;
    }

    /**
     * The button under the point (posX in the container's coordinates, posY on the screen), or
     * null when the point is outside the grid.
     */
    public Botao detectarColisao(float posX, float posY) {
        int numLinhas = getNumLinhas();
        int linha = (int) Math.floor((posY - getPosYInicialContainer()) / getAlturaTocavelBotao());
        if (linha < 0 || linha >= numLinhas)
            return null;
        if (inverterIndiceLinha())
            linha = numLinhas - 1 - linha;
        int linhaReal = getIdxRealEstruturaInterna(linha);
        int numCols = getNumCols(linha);
        int col = (int) Math.floor((posX - getPosXInicialContainer(linhaReal)) / getLarguraTocavelBotao());
        if (col < 0 || col >= numCols)
            return null;
        if (inverterIndiceColuna())
            col = numCols - 1 - col;
        return getBotao(linhaReal, col);
    }
}
