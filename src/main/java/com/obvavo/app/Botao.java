package com.obvavo.app;

import android.content.Context;
import android.widget.ImageView;

/**
 * A playable button of a layout (keyboard or bass). Its drawable shows whether it is released,
 * pressed or pressed and highlighted.
 */
public class Botao extends ImageView {
    public int numero;
    public boolean tocando;
    public Tipo tipo;
    public String soundBankKey;
    AbstractComponenteSonorizador pai;

    public Botao(Context context, AbstractComponenteSonorizador pai, int numero, Tipo tipo) {
        super(context);
        this.pai = pai;
        this.numero = numero;
        this.tipo = tipo;
    }

    public float getPosX() {
        return getX();
    }

    public float getPosY() {
        return getY();
    }

    public void setPosX(float x, boolean refletirDuplicata) {
        setX(x);
    }

    public void setPosY(float y, boolean refletirDuplicata) {
        setY(y);
    }

    public void setTipoResource(boolean ehPressionar, boolean ehHightLight) {
        setImageDrawable(pai.getLayoutConfiguration().getDrawableBotao(this, ehPressionar, ehHightLight));
    }
}
