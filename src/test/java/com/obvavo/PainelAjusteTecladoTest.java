/*
 * Exercises the keyboard adjustment panel (painelAjustesTeclado) and its controls by touching the
 * real views of a started ObvaVoActivity, then checks the keyboard geometry, the values saved to
 * the "configuracoes" preferences, and that a fresh start lays the keyboard out the same. iniciar
 * and esperar advance the main looper's clock in 50 ms steps so animations run through their
 * frames before anything is measured. arrastar feeds a five-step drag straight to one view;
 * retrato flattens every button's position and width, then the keyboard's y and height, into a
 * list that assertIguais compares within half a pixel.
 */
package com.obvavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractTecladoDeBotoesConfiguration;
import com.obvavo.app.Botoneira;
import com.obvavo.app.TecladoConfigurationNovo;
import com.obvavo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The keyboard adjustment panel, through the activity as the app builds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class PainelAjusteTecladoTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("configuracoes", Context.MODE_PRIVATE);
    }

    /**
     * Waits a full second after setup, longer than ObvaVoActivityTest.iniciar, so start-up
     * animations are over before any measurement.
     */
    static ObvaVoActivity iniciar() {
        ObvaVoActivity a = Robolectric.buildActivity(ObvaVoActivity.class).setup().get();
        esperar(1000);
        return a;
    }

    /**
     * Steps the clock 50 ms at a time until ms is reached or passed: esperar(120) makes three
     * steps, 150 ms in all.
     */
    static void esperar(long ms) {
        for (long t = 0; t < ms; t += 50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Dispatched to v itself rather than the decor view, so x and y are in v's own coordinates.
     */
    static void toque(View v, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, acao, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags across v near its bottom edge (clear of the panel's controls), from x1 to x2 in v's coordinates. */
    static void arrastar(View v, float x1, float x2) {
        // Height is read at call time, so v must already be laid out or every event lands at y 0.
        float y = v.getHeight() * 0.9f;
        toque(v, MotionEvent.ACTION_DOWN, x1, y);
        // Moves at equal fifths: from 10 to 30 they land at 14, 18, 22, 26 and 30, then UP at 30
        // and a 200 ms settle.
        for (int p = 1; p <= 5; p++)
            toque(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * p / 5f, y);
        toque(v, MotionEvent.ACTION_UP, x2, y);
        esperar(200);
    }

    static float prefFloat(String chave) {
        // The NaN default makes a missing key fail a comparison against any number.
        return prefs().getFloat(chave, Float.NaN);
    }

    /** x, y and width of every button, and the keyboard's y and height. */
    static List<Float> retrato(ObvaVoActivity a) {
        // Null cells are skipped, so rows not shown add nothing; the list is in row-major order,
        // so two lists with the same rows line up value for value.
        List<Float> r = new ArrayList<>();
        for (Botoneira[] linha : a.teclado.tecladoConfiguration.matrizBotoneiras)
            for (Botoneira b : linha)
                if (b != null) {
                    r.add(b.getX());
                    r.add(b.getY());
                    r.add((float) b.getWidth());
                }
        r.add(a.teclado.getY());
        r.add((float) a.teclado.getHeight());
        return r;
    }

    static void assertIguais(List<Float> antes, List<Float> depois) {
        // Sizes must match first, meaning the same number of buttons, before each value is
        // compared within 0.5 px with its index in the message.
        assertEquals(antes.size(), depois.size());
        for (int i = 0; i < antes.size(); i++)
            assertEquals("valor " + i, antes.get(i), depois.get(i), 0.5f);
    }

    @Test
    public void oBotaoAbreEFechaOPainel_aBaixariaSobeEsmaecidaEVoltaSemGapAcima() {
        // A saved position that leaves a gap above the bass.
        prefs().edit().clear().putFloat("posYBaixaria", 30f).commit();
        ObvaVoActivity a = iniciar();
        float y0 = a.baixaria.getY();
        // Confirms the saved 30 really leaves a gap above baixaria.
        assertTrue(y0 > 0);
        View botao = a.findViewById(R.id.btnAjustesTeclado);

        // Opening lifts baixaria by exactly the panel's height and shows the dimming image fully
        // opaque.
        botao.performClick();
        esperar(1000);
        assertEquals(y0 - a.painelAjustesTeclado.getHeight(), a.baixaria.getY(), 0.5f);
        assertEquals(1f, a.baixaria.baixariaConfiguration.esmaecableComponent.ivEsmaecer.getAlpha(), 0.01f);
        assertTrue(a.painelAjustesTeclado.isShown());

        // Closing returns baixaria to y0, hides the panel and drops the dimming image, leaving the
        // field null.
        botao.performClick();
        esperar(1000);
        assertEquals(y0, a.baixaria.getY(), 0.5f);
        assertFalse(a.painelAjustesTeclado.isShown());
        assertNull(a.baixaria.baixariaConfiguration.esmaecableComponent.ivEsmaecer);
        // Closing with the gap check scales the bass about its bottom edge until its top reaches the screen's.
        float topo = a.baixaria.getY() + a.baixaria.getPivotY() * (1 - a.baixaria.getScaleY());
        assertEquals(0f, topo, 0.5f);
    }

    @Test
    public void sliderArrasteERodasMudamOTecladoSalvamEVoltamIguaisNoReinicio() {
        // System B, whose reference row (2) is not the bottom one.
        prefs().edit().clear().putInt("sistemaBotoneiras", 2).commit();
        ObvaVoActivity a = iniciar();
        TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
        // Row 2, column 0: the button that sizes and positions are measured from in system B.
        Botoneira ref = tc.matrizBotoneiras[2][0];

        // Slider to 60% of its 30..120 px range: 84 px buttons, around the keyboard's centre.
        float centro = ref.getX() + tc.getLargura() / 2f;
        View slider = a.findViewById(R.id.sliderTamTeclas);
        // The drag starts at the slider's middle and ends at 60% of its width.
        arrastar(slider, slider.getWidth() * 0.5f, slider.getWidth() * 0.6f);
        assertEquals(84f, tc.larguraBotao, 0.5f);
        assertEquals(84, ref.getWidth());
        assertEquals(centro, ref.getX() + tc.getLargura() / 2f, 0.5f);
        // The new width is saved under larguraTeclaBranca.
        assertEquals(tc.larguraBotao, prefFloat("larguraTeclaBranca"), 0.01f);

        // A drag on the panel moves the keyboard sideways.
        float x0 = ref.getX();
        // From x 600 to 500 in the panel's coordinates is 100 px left, and the new x of ref is
        // saved as posXInicialTecla.
        arrastar(a.painelAjustesTeclado, 600, 500);
        assertEquals(x0 - 100, ref.getX(), 0.5f);
        assertEquals(ref.getX(), prefFloat("posXInicialTecla"), 0.5f);

        // Each wheel dragged a quarter of its width to the right.
        float distH = tc.distanciaHorizontal, distV = tc.distanciaVertical, incl = tc.inclinacao;
        View horiz = a.findViewById(R.id.wheelDistHoriz), vert = a.findViewById(R.id.wheelDistVertical), inclina = a.findViewById(R.id.wheelInclinacao);
        arrastar(horiz, 10, 10 + horiz.getWidth() / 4f);
        assertTrue(tc.distanciaHorizontal > distH);
        // Column 1 sits one width plus the new horizontal distance right of ref, so the wider
        // spacing is applied at once.
        assertEquals(tc.larguraBotao + tc.distanciaHorizontal, tc.matrizBotoneiras[2][1].getX() - ref.getX(), 0.5f);
        assertEquals(tc.distanciaHorizontal, prefFloat("disHorizontalBotoneiras"), 0.01f);

        arrastar(vert, 10, 10 + vert.getWidth() / 4f);
        // A quarter of the width is a quarter of the vertical range, which onScrollStarted sets to the button width.
        assertEquals(distV + tc.larguraBotao / 4f, tc.distanciaVertical, 0.1f);
        // Rows 3 and 4 are one height plus the new vertical distance apart, and the keyboard's
        // height is recomputed for five rows.
        assertEquals(tc.alturaBotao + tc.distanciaVertical, tc.matrizBotoneiras[4][0].getY() - tc.matrizBotoneiras[3][0].getY(), 0.5f);
        assertEquals(Math.round(AbstractTecladoDeBotoesConfiguration.getAlturaStatic(5, tc.alturaBotao, tc.distanciaVertical)), a.teclado.getHeight());
        assertEquals(tc.distanciaVertical, prefFloat("disVerticaBotoneiras"), 0.01f);

        float xRef = ref.getX();
        // A change of inclinacao leaves ref at its x and saves that same x again.
        arrastar(inclina, 10, 10 + inclina.getWidth() / 4f);
        assertTrue(tc.inclinacao > incl);
        assertEquals(xRef, ref.getX(), 0.01f);
        assertEquals(tc.inclinacao, prefFloat("inclinacaoBotoneiras"), 0.01f);
        assertEquals(xRef, prefFloat("posXInicialTecla"), 0.01f);

        // A fresh start must give back every button's place and width and the keyboard's y and
        // height within 0.5 px.
        assertIguais(retrato(a), retrato(iniciar()));
    }

    @Test
    public void togglesReconstroemOTecladoNoNovoSistemaENumeroDeLinhasSemGapESalvam() {
        // Cleared store: the start uses system C with five rows.
        prefs().edit().clear().commit();
        ObvaVoActivity a = iniciar();

        a.findViewById(R.id.btnMudarSistemaParaB).performClick();
        // Three seconds let the rebuild's animations finish.
        esperar(3000);
        TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
        assertTrue(tc.tipoSistema.isB());
        assertEquals(2, prefs().getInt("sistemaBotoneiras", 0));
        // System B's bottom-left button is numero 3, the row 4 start for B in ObvaVoActivityTest.
        assertEquals(3, tc.matrizBotoneiras[4][0].numero);
        assertEquals(5, tc.getNumLinhasBotoneiras());
        // After the rebuild teclado's y is saved as posYChromatic.
        assertEquals(a.teclado.getY(), prefFloat("posYChromatic"), 0.01f);

        // Three rows from the saved top leave a gap below the keyboard, which the rebuild closes.
        a.findViewById(R.id.btnTresLinhasBotoneiras).performClick();
        esperar(3000);
        assertEquals(3, tc.getNumLinhasBotoneiras());
        assertEquals(3, prefs().getInt("numLinhasBotoneirasExibidas", 0));
        // With 3 rows the first 5 - 3 = 2 rows are null, and 2 dividers separate the 3 rows.
        assertNull(tc.matrizBotoneiras[1][0]);
        assertEquals(2, tc.dividersBg.length);
        assertEquals(0f, tc.getGap(), 0.5f);
        // Touches are allowed again once the rebuild is over.
        assertTrue(a.toquesPermitidos);
        assertEquals(a.teclado.getY(), prefFloat("posYChromatic"), 0.01f);

        List<Float> antes = retrato(a);
        // The new start reads system B back from the saved 2 and must match every button.
        ObvaVoActivity b = iniciar();
        assertTrue(b.teclado.tecladoConfiguration.tipoSistema.isB());
        assertIguais(antes, retrato(b));
    }

    @Test
    public void aPrimeiraMudancaDeLinhasAposOInicioDeixaOPainelCentralSobreOTeclado() {
        prefs().edit().clear().commit();
        ObvaVoActivity a = iniciar();

        // The first row change after the start must leave no gap and put PC's bottom edge level
        // with teclado's top.
        a.findViewById(R.id.btnTresLinhasBotoneiras).performClick();
        esperar(3000);
        assertEquals(3, a.teclado.tecladoConfiguration.getNumLinhasBotoneiras());
        assertEquals(0f, a.teclado.tecladoConfiguration.getGap(), 0.5f);
        assertEquals(a.teclado.getY(), a.PC.getY() + a.PC.getHeight(), 0.5f);
    }
}
