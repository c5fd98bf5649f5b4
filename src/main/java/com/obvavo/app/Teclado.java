package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.obvavo.activity.ObvaVoActivity;

/**
 * The treble keyboard: rows of chromatic buttons laid out by TecladoConfigurationNovo.
 */
public class Teclado extends AbstractComponenteSonorizador {
    public TecladoConfigurationNovo tecladoConfiguration;
    /** The button each finger (pointer id) holds down, and the stream of its sound. */
    private final SparseArray<Botao> botoesPorDedo = new SparseArray<>();
    private final SparseIntArray streamsPorDedo = new SparseIntArray();
    private final int[] locTela = new int[2];

    public Teclado(Context context, AttributeSet attrs) {
        super(context, attrs);
        tecladoConfiguration = new TecladoConfigurationNovo(this);
    }

    @Override
    public AbstractLayoutDeBotoesConfiguration getLayoutConfiguration() {
        return tecladoConfiguration;
    }

    /** Height of numLinhas rows of square buttons with the vertical gap between them. */
    public static float calcUtilAlguraBotoneiras(int numLinhas, float larguraBotao, float distanciaVertical) {
        return AbstractTecladoDeBotoesConfiguration.getAlturaStatic(numLinhas, larguraBotao, distanciaVertical);
    }

    /**
     * Each finger presses the button under it (found by the collision detector) and releases it
     * when lifted or moved off it. While touches are not allowed nothing is pressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean permitidos = ObvaVoActivity.thiz.toquesPermitidos && tecladoConfiguration.detectorColisao != null;
        int acao = event.getActionMasked();
        getLocationOnScreen(locTela);
        for (int i = 0; i < event.getPointerCount(); i++) {
            int dedo = event.getPointerId(i);
            boolean levantou = acao == MotionEvent.ACTION_UP || acao == MotionEvent.ACTION_CANCEL
                    || (acao == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
            Botao b = levantou || !permitidos ? null
                    : tecladoConfiguration.detectorColisao.interceptadorBotoes.detectarColisao(event.getX(i), locTela[1] + event.getY(i));
            if (b != botoesPorDedo.get(dedo)) {
                soltar(dedo);
                if (b != null) pressionar(dedo, b);
            }
        }
        return true;
    }

    private void pressionar(int dedo, Botao b) {
        botoesPorDedo.put(dedo, b);
        b.tocando = true;
        b.setTipoResource(true, false);
        b.invalidate();
        streamsPorDedo.put(dedo, ObvaVoActivity.thiz.tocarSom(b.soundBankKey));
    }

    private void soltar(int dedo) {
        Botao b = botoesPorDedo.get(dedo);
        if (b == null) return;
        botoesPorDedo.remove(dedo);
        b.tocando = false;
        b.setTipoResource(false, false);
        b.invalidate();
        ObvaVoActivity.thiz.pararSom(streamsPorDedo.get(dedo));
    }
}
