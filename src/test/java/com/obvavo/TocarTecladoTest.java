/*
 * Drives the keyboard activity with synthetic multi-finger touch events on a 640x360 dp landscape
 * screen whose SoundPool is the speaker shadow. It checks which buttons show their pressed
 * drawable, how often each button's sample was played, and that released sounds fade to silence.
 * Each case starts the activity from cleared preferences that hold only the button system and the
 * number of visible rows. Play counts come from the shadow's path log, where a sample loaded from
 * an asset descriptor is recorded as "fd:offset+length". A second test checks that touches are
 * ignored while they are disallowed, and that the collision detector finds nothing outside the
 * visible rows or past the last column.
 */
package com.obvavo;

import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractInterceptadorBotoesSemOverlap;
import com.obvavo.app.Botoneira;
import com.obvavo.app.TecladoConfigurationNovo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = SpeakerSoundPoolShadow.class)
public class TocarTecladoTest {

    static ObvaVoActivity iniciar(int sistema, int linhas) {
        // clear drops the values left by earlier cases, and commit writes synchronously, so both
        // values are stored before the activity is started on the next line.
        ObvaVoActivityTest.prefs().edit().clear().putInt("sistemaBotoneiras", sistema).putInt("numLinhasBotoneirasExibidas", linhas).commit();
        ObvaVoActivity a = ObvaVoActivityTest.iniciar();
        // Idling 100 ms of main-looper time runs the load completions, which the SoundPool shadow
        // posts 20 ms after each load, for the loads made while the activity starts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return a;
    }

    /** One event with a finger (pointer ids 0, 1, ...) at each x, y pair, in screen coordinates. */
    static void toque(ObvaVoActivity a, int acao, float... xy) {
        // Finger d takes xy[2d] and xy[2d+1]; an odd trailing value is dropped by the integer
        // division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int d = 0; d < n; d++) {
            props[d] = new MotionEvent.PointerProperties();
            props[d].id = d;
            coords[d] = new MotionEvent.PointerCoords();
            coords[d].x = xy[2 * d];
            coords[d].y = xy[2 * d + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, pointers carry ids 0 to n-1, meta and
        // button state are 0, precision is 1 and the source is the touchscreen.
        MotionEvent e = MotionEvent.obtain(t, t, acao, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        // dispatchTouchEvent runs synchronously, so the event can go back to the pool right after
        // it.
        e.recycle();
    }

    /** The screen point at the centre of a button. */
    static float[] centro(Botoneira b) {
        int[] loc = new int[2];
        b.getLocationOnScreen(loc);
        return new float[]{loc[0] + b.getWidth() / 2f, loc[1] + b.getHeight() / 2f};
    }

    /** Every button of the matrix that shows the pressed drawable. */
    static Set<Botoneira> pressionadas(TecladoConfigurationNovo tc) {
        Set<Botoneira> res = new HashSet<>();
        // A button counts as pressed only when its current drawable is the very object handed out
        // for the pressed state: the marked variant for marked buttons, otherwise getDrawableBotao
        // with pressed true; empty matrix cells are skipped.
        for (Botoneira[] linha : tc.matrizBotoneiras)
            for (Botoneira b : linha)
                if (b != null && b.getDrawable() == (b.ehMarcada ? tc.dTeclaBrancaPressMarcada : tc.getDrawableBotao(b, true, false)))
                    res.add(b);
        return res;
    }

    /** How often the sample of a sound bank key was played. */
    static int vezesTocado(ObvaVoActivity a, String soundBankKey) throws Exception {
        try (AssetFileDescriptor afd = a.getAssets().openFd("teclado/" + soundBankKey + ".wav")) {
            // The asset's start offset and length rebuild the "fd:offset+length" path that the
            // load shadow records, so this counts plays of that exact sample; try-with-resources
            // closes the descriptor.
            return shadowOf(a.soundPlayer.soundPool).getPathPlaybacks("fd:" + afd.getStartOffset() + "+" + afd.getLength()).size();
        }
    }

    /**
     * The expected pressed set: each given button together with its duplicata, when it has one.
     */
    static Set<Botoneira> comDuplicata(Botoneira... bs) {
        Set<Botoneira> res = new HashSet<>();
        for (Botoneira b : bs) {
            res.add(b);
            if (b.duplicata != null) res.add(b.duplicata);
        }
        return res;
    }

    @Test
    public void toqueNumBotaoPressionaEleESuaDuplicataETocaSeuSomSoltarPara() throws Exception {
        for (int sistema = 1; sistema <= 2; sistema++) {
            // linhas takes only 3 and 5, so each of the two systems runs with both row counts,
            // four cases in all.
            for (int linhas = 3; linhas <= 5; linhas += 2) {
                String caso = "sistema " + sistema + ", " + linhas + " linhas";
                ObvaVoActivity a = iniciar(sistema, linhas);
                TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
                // The top visible row's button is a duplicata with 5 rows: its primary is pressed.
                Botoneira topo = tc.matrizBotoneiras[5 - linhas][6], baixo = tc.matrizBotoneiras[4][9];
                // With 5 rows topo is row 0 and with 3 rows row 2, the first visible row either
                // way; arrayBotoes, indexed by the 1-based numero minus 1, gives its primary.
                Botoneira primaria = (Botoneira) tc.arrayBotoes[topo.numero - 1];
                float[] p = centro(topo), q = centro(baixo);

                toque(a, MotionEvent.ACTION_DOWN, p[0], p[1]);
                // Pressing the duplicata lights the primary and its duplicata, and the primary's
                // sample plays exactly once.
                assertEquals(caso, comDuplicata(primaria), pressionadas(tc));
                assertTrue(caso, primaria.tocando);
                assertEquals(caso, 1, vezesTocado(a, primaria.soundBankKey));

                // A second finger presses a second button; lifting it releases only that one.
                toque(a, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, p[0], p[1], q[0], q[1]);
                // Pointer index 1 is encoded in the action bits, and both fingers are listed
                // because each event carries every pointer that is down.
                assertEquals(caso, comDuplicata(primaria, baixo), pressionadas(tc));
                assertEquals(caso, 1, vezesTocado(a, baixo.soundBankKey));
                // The pointer-up still lists both fingers; index 1 marks the one that leaves, so
                // the primary stays pressed.
                toque(a, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, p[0], p[1], q[0], q[1]);
                assertEquals(caso, comDuplicata(primaria), pressionadas(tc));

                toque(a, MotionEvent.ACTION_UP, p[0], p[1]);
                assertEquals(caso, new HashSet<>(), pressionadas(tc));
                assertFalse(caso, primaria.tocando || baixo.tocando);
                // Both sounds fade out and stop.
                for (int t = 0; t < 500 && !a.soundPlayer.streamVolumes.isEmpty(); t++) Thread.sleep(10);
                // The loop above polls for up to 500 × 10 ms = 5 s of real time; after it both the
                // stream volume map and the fade-out list must be empty.
                assertTrue(caso, a.soundPlayer.streamVolumes.isEmpty());
                assertTrue(caso, a.soundPlayer.listaStreamsFadeaOut.isEmpty());
                // Finishing the activity keeps it apart from the fresh one the next case starts.
                a.finish();
            }
        }
    }

    @Test
    public void nadaEPressionadoSemToquesPermitidosNemForaDasLinhasVisiveisOuDaUltimaColuna() throws Exception {
        ObvaVoActivity a = iniciar(1, 3);
        TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
        Botoneira b = tc.matrizBotoneiras[3][4];
        float[] p = centro(b);

        // With touches disallowed a down on the button neither presses it nor plays its sample.
        a.toquesPermitidos = false;
        toque(a, MotionEvent.ACTION_DOWN, p[0], p[1]);
        assertTrue(pressionadas(tc).isEmpty());
        assertEquals(0, vezesTocado(a, b.soundBankKey));
        // The up is sent while touches are still disallowed, so the ignored gesture is closed
        // before they are allowed again.
        toque(a, MotionEvent.ACTION_UP, p[0], p[1]);
        a.toquesPermitidos = true;

        // Above the first and below the last of the 3 visible rows, and past the last column, the
        // detector (x in the keyboard, y on the screen) finds nothing.
        AbstractInterceptadorBotoesSemOverlap it = tc.detectorColisao.interceptadorBotoes;
        // pitch is the playable height of one row; x0 is the button's centre in keyboard
        // coordinates from getX, while the y values are screen coordinates from centro.
        float pitch = tc.getAlturaTocavelBotao(), x0 = b.getX() + b.getWidth() / 2f;
        assertSame(b, it.detectarColisao(x0, p[1]));
        // With 3 rows, rows 2 to 4 are visible; one pitch above row 2 and one or two pitches below
        // row 4 fall outside them.
        assertNull(it.detectarColisao(x0, centro(tc.matrizBotoneiras[2][4])[1] - pitch));
        assertNull(it.detectarColisao(x0, centro(tc.matrizBotoneiras[4][4])[1] + pitch));
        assertNull(it.detectarColisao(x0, centro(tc.matrizBotoneiras[4][4])[1] + 2 * pitch));
        Botoneira ultima = tc.matrizBotoneiras[3][TecladoConfigurationNovo.numBotoneirasLinha - 1];
        float fim = ultima.getX() + ultima.getWidth();
        // One pixel inside the last column's right edge the detector answers with that cell's
        // primary button; one horizontal gap past the edge it finds nothing.
        assertSame(tc.arrayBotoes[ultima.numero - 1], it.detectarColisao(fim - 1, p[1]));
        assertNull(it.detectarColisao(fim + tc.distanciaHorizontal, p[1]));
    }
}
