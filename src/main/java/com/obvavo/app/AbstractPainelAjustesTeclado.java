package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.view.SliderRangeView;

import it.sephiroth.android.wheel.view.Wheel;

/**
 * The keyboard adjustment panel: wheels, toggles and the size slider. Once the keyboard is built
 * (onComponenteMontado) it sets up its wheels and its slider.
 */
public abstract class AbstractPainelAjustesTeclado extends RelativeLayout {

    public AbstractPainelAjustesTeclado(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract String getSoundbankKeyAjustando();
    protected abstract void inicializarWheels();
    protected abstract void atualizarWheels();
    public abstract Wheel[] getAllWheels();
    public abstract void iniciarMoverTeclado(MotionEvent event);
    public abstract void duranteMoverTeclado(MotionEvent event);
    public abstract void pararMoverTeclado(MotionEvent event);
    protected abstract int getResIdSliderTam();
    protected abstract int getResStringTitBgSliderTam();

    public AbstractComponenteSonorizador getComponentSonorizador() {
        return ObvaVoActivity.thiz.teclado;
    }

    /** Called once the keyboard exists: the wheels and toggles, then the size slider. */
    public void onComponenteMontado() {
        inicializarWheels();
        Teclado teclado = (Teclado) getComponentSonorizador();
        SliderRangeView slider = (SliderRangeView) findViewById(getResIdSliderTam());
        slider.setTitulo(getResources().getString(getResStringTitBgSliderTam()));
        float largura = teclado.tecladoConfiguration.larguraBotao;
        slider.setFaixa(largura / 2f, largura * 2f, largura);
        slider.setListener(new SlideScaleTecladoListener(teclado));
    }

    /** A drag on the panel itself (not on its wheels, toggles or slider) moves the keyboard. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                iniciarMoverTeclado(event);
                break;
            case MotionEvent.ACTION_MOVE:
                duranteMoverTeclado(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pararMoverTeclado(event);
                break;
        }
        return true;
    }
}
