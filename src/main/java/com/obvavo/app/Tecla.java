/*
 * Draws a note name centred over a key's image, but only while the layout configuration's
 * exibirNotas flag is set. The constructor picks the name once from the notation pair it is given.
 * On each draw the text size comes from the configuration's TextoExibirNotasInfo, and the last
 * measured size plus the tocando flag shift the text down while the key is pressed.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A keyboard key: a button that shows its note name, in C or Do notation as the notation
 * preference says, while the "show notes" preference is on.
 */
public class Tecla extends Botao {
    /**
     * The two arrays line up entry by entry, so index i names the same pitch in both.
     */
    public static String[] TECLAS_EXIBIR_NOTAS_NOTACAO_C = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    public static String[] TECLAS_EXIBIR_NOTAS_NOTACAO_DO = {"Do", "Do#", "Re", "Re#", "Mi", "Fa", "Fa#", "Sol", "Sol#", "La", "La#", "Si"};

    public String notaExibirNotas;
    PointF ultimoTamComputado = new PointF();
    private final Paint paintNota = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Tecla(Context context, AbstractComponenteSonorizador pai, String[] notacoesNotasExibirNotas, int numero, Tipo tipo) {
        super(context, pai, numero, tipo);
        AbstractTecladoDeBotoesConfiguration cfg = (AbstractTecladoDeBotoesConfiguration) pai.getLayoutConfiguration();
        // The array holds one name per notation: index 0 for C notation and index 1 for Do
        // notation, chosen by notacaoDo. The name stays fixed after construction unless
        // notaExibirNotas is assigned again.
        notaExibirNotas = notacoesNotasExibirNotas[cfg.notacaoDo ? 1 : 0];
        paintNota.setTextAlign(Paint.Align.CENTER);
    }

    /** How far down the label moves while the key is pressed. */
    float getDeslocamenteTextoExibirNotasPressionado() {
        // Example: a key last measured at 80 px tall moves its label 4 px down while tocando is
        // true.
        return tocando ? ultimoTamComputado.y * 0.05f : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ultimoTamComputado.set(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AbstractTecladoDeBotoesConfiguration cfg = (AbstractTecladoDeBotoesConfiguration) pai.getLayoutConfiguration();
        if (!cfg.exibirNotas)
            return;
        TextoExibirNotasInfo info = cfg.getTextoExibirNotasInfo(this, tocando, false);
        paintNota.setTextSize(getWidth() * info.tamanhoUtilizadoFactor.x);
        paintNota.setColor(tipo.ehTeclaBranca() ? Color.BLACK : Color.WHITE);
        // The baseline sits a third of the text size below the vertical centre. Example: height
        // 100 and text size 30 give y = 50 + 10 = 60, plus the press shift.
        float y = getHeight() / 2f + paintNota.getTextSize() / 3f + getDeslocamenteTextoExibirNotasPressionado();
        canvas.drawText(notaExibirNotas, getWidth() / 2f, y, paintNota);
    }
}
