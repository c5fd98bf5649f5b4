package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvavo.app.util.Util;

/**
 * The bass area: the Stradella bass rows laid out by BaixariaConfigurationNovo.
 */
public class Baixaria extends AbstractComponenteSonorizador {
    public BaixariaConfigurationNovo baixariaConfiguration;
    private float xAnterior, yAnterior;

    public Baixaria(Context context, AttributeSet attrs) {
        super(context, attrs);
        baixariaConfiguration = new BaixariaConfigurationNovo(this);
    }

    @Override
    public AbstractLayoutDeBotoesConfiguration getLayoutConfiguration() {
        return baixariaConfiguration;
    }

    /** A drag on the bass area moves it: the activity extension is told its start, each step and its end. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Util.aa().actExt.onIniciarMoverBaixaria();
                break;
            case MotionEvent.ACTION_MOVE:
                Util.aa().actExt.onDuranteMoverBaixaria(event.getRawX() - xAnterior, event.getRawY() - yAnterior);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Util.aa().actExt.onPararMoverBaixaria();
                break;
        }
        xAnterior = event.getRawX();
        yAnterior = event.getRawY();
        return true;
    }
}
