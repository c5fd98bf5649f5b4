/*
 * Checks how ObvaVoActivity builds the button keyboard (teclado) and the bass (baixaria) from
 * values in the "configuracoes" preferences, under Robolectric on a 1280x720 px landscape screen.
 * prefs and iniciar are static helpers that other test classes call as well: prefs gives the store
 * to edit before a start, and iniciar builds the activity through its whole setup and runs the
 * looper's pending work once. A value written to the preferences takes effect only at the next
 * iniciar, which is how both tests check saved settings.
 */
package com.obvavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractBaixo;
import com.obvavo.app.AbstractTecladoDeBotoesConfiguration;
import com.obvavo.app.Botoneira;
import com.obvavo.app.TecladoConfigurationNovo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ObvaVoActivityTest {

    /**
     * The store whose values the started activity reflects; edits must be committed before iniciar
     * so the next activity sees them.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("configuracoes", Context.MODE_PRIVATE);
    }

    /**
     * setup runs the activity up to resumed; idle then runs the work queued during it without
     * moving the clock, unlike BaixariaEHooksTest.idle.
     */
    static ObvaVoActivity iniciar() {
        ObvaVoActivity a = Robolectric.buildActivity(ObvaVoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void telaAbreComOTecladoEmCEBCom3_4E5LinhasEOsBaixos() {
        // First numero of each matrix row (0..4) for C and for B.
        int[][] inicioLinha = {{2, 1, 3, 2, 1}, {2, 3, 1, 2, 3}};
        // Six passes, sistema 1 (C, per the isC check) or 2 (B) with 3 to 5 rows; clear() drops
        // any value from the previous pass.
        for (int sistema = 1; sistema <= 2; sistema++) {
            for (int linhas = 3; linhas <= 5; linhas++) {
                String caso = "sistema " + sistema + ", " + linhas + " linhas";
                prefs().edit().clear().putInt("sistemaBotoneiras", sistema).putInt("numLinhasBotoneirasExibidas", linhas).commit();
                ObvaVoActivity a = iniciar();
                TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
                assertEquals(caso, sistema == 1, tc.tipoSistema.isC());
                assertEquals(caso, linhas, tc.getNumLinhasBotoneiras());
                // The view height is getAlturaStatic for that row count, rounded to whole pixels.
                assertEquals(caso, Math.round(AbstractTecladoDeBotoesConfiguration.getAlturaStatic(linhas, tc.alturaBotao, tc.distanciaVertical)), a.teclado.getHeight());
                // One divider between each pair of adjacent rows.
                assertEquals(caso, linhas - 1, tc.dividersBg.length);
                int ocultas = 0;
                // The matrix is 5 by 19 whatever the row count; with n rows the first 5 - n rows
                // are null and row 5 - n is the one flagged ehTopo, so with 3 rows rows 0 and 1
                // are null and row 2 is the top.
                for (int l = 0; l < 5; l++) {
                    for (int c = 0; c < 19; c++) {
                        Botoneira b = tc.matrizBotoneiras[l][c];
                        if (l < 5 - linhas) {
                            assertNull(caso, b);
                            continue;
                        }
                        // numero rises by 3 along a row from the row's first value: for C, row 4
                        // column 2 holds 1 + 3 * 2 = 7.
                        assertEquals(caso + " [" + l + "][" + c + "]", inicioLinha[sistema - 1][l] + 3 * c, b.numero);
                        assertSame(caso, a.teclado, b.getParent());
                        assertEquals(caso + " topo [" + l + "][" + c + "]", l == 5 - linhas, b.ehTopo);
                        // arrayBotoes is indexed by numero - 1.
                        Botoneira primaria = (Botoneira) tc.arrayBotoes[b.numero - 1];
                        // Rows 4, 3 and 2 hold every numero once; rows 1 and 0 repeat rows 4 and 3.
                        assertSame(caso, l >= 2 ? b : tc.matrizBotoneiras[l + 3][c], primaria);
                        if (l < 2) assertSame(caso, b, primaria.duplicata);
                        if (b.ehOculta) {
                            ocultas++;
                            assertEquals(caso, View.INVISIBLE, b.getVisibility());
                        }
                    }
                }
                // Indexes 0 and 56 are numero 1 and numero 57, hidden in every pass.
                assertTrue(caso, ((Botoneira) tc.arrayBotoes[0]).ehOculta && ((Botoneira) tc.arrayBotoes[56]).ehOculta);
                // With 5 rows the duplicata of 56 (C) or of 2 (B) is hidden too.
                assertEquals(caso, linhas == 5 ? 3 : 2, ocultas);
                if (linhas == 5)
                    assertTrue(caso, ((Botoneira) tc.arrayBotoes[sistema == 1 ? 55 : 1]).duplicata.ehOculta);

                AbstractBaixo[][] baixos = a.baixaria.baixariaConfiguration.baixos;
                // At least 5 by 16, so the [4][15] bass that other tests read exists.
                assertTrue(baixos.length >= 5 && baixos[4].length >= 16);
                for (AbstractBaixo[] fileira : baixos)
                    for (AbstractBaixo b : fileira)
                        assertSame(a.baixaria, b.getParent());
                // PC must be visible and laid out with a height.
                assertTrue(a.PC.isShown() && a.PC.getHeight() > 0);
            }
        }
    }

    @Test
    public void notasEmCOuDoETamanhosEPosicoesSalvosValemNoProximoInicio() {
        ObvaVoActivity a = iniciar();
        TecladoConfigurationNovo tc = a.teclado.tecladoConfiguration;
        // With the default notation the name is "D#"; it changes to "Re#" once the notation is
        // switched.
        assertEquals("D#", tc.matrizBotoneiras[4][1].notaExibirNotas);
        // C system, 5 rows by default: the bottom row ends at the screen's bottom, centred.
        assertEquals(720f - a.teclado.getHeight(), a.teclado.getY(), 0.5f);
        // The bottom row's first button starts at getPosicaoXDefault.
        assertEquals(tc.getPosicaoXDefault(), tc.matrizBotoneiras[4][0].getX(), 0.5f);

        // Notation lives in the default preferences, a separate store from "configuracoes".
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("notacaoExibirNotas", "Do").commit();
        // Sizes and positions written straight to the store, which the next start must use as they
        // are.
        prefs().edit().putFloat("larguraTeclaBranca", 50f).putFloat("disHorizontalBotoneiras", 8f)
                .putFloat("posXInicialTecla", -120f).putFloat("posYChromatic", 380f)
                .putFloat("posYBaixaria", 100f).putFloat("posXBaixaria", 700f).commit();
        a = iniciar();
        tc = a.teclado.tecladoConfiguration;
        assertEquals("Re#", tc.matrizBotoneiras[4][1].notaExibirNotas);
        assertEquals(50, tc.matrizBotoneiras[4][1].getWidth());
        // Neighbouring buttons sit one width plus the horizontal distance apart: 50 + 8 = 58.
        assertEquals(50f + 8f, tc.matrizBotoneiras[4][2].getX() - tc.matrizBotoneiras[4][1].getX(), 0.01f);
        assertEquals(-120f, tc.matrizBotoneiras[4][0].getX(), 0.01f);
        assertEquals(380f, a.teclado.getY(), 0.01f);
        assertEquals(100f - 36f, a.baixaria.getY(), 0.01f);
        // posXBaixaria lands on the x of bass [4][15], the bass BaixariaEHooksTest also tracks.
        assertEquals(700f, a.baixaria.baixariaConfiguration.baixos[4][15].getX(), 0.01f);
    }
}
