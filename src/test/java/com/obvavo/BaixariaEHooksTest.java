/*
 * Drives ObvaVoActivity under Robolectric on a 1280x720 px landscape screen (640x360 dp at xhdpi's
 * factor of 2) to check dragging the bass section and the buttons wired to the layout hooks. Each
 * test starts an activity through ObvaVoActivityTest.iniciar, feeds it touches or clicks, then
 * drains the main looper with idle so animations and posted work finish before the assertions read
 * view positions. What one activity saves is read back by a second activity started in the same
 * test, because the preferences persist within a test.
 */
package com.obvavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvavo.activity.ConfiguracoesActivityInterna;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.AbstractBaixo;
import com.obvavo.app.GerenciadorLayout;
import com.obvavo.app.PainelCentralPrincipal;
import com.obvavo.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class BaixariaEHooksTest {

    /**
     * Runs what is already queued on the main looper, then advances the clock by one second so
     * animations and delayed posts due in that time complete.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends a one-finger drag to the decor view as three events: DOWN at (x, y), then MOVE and UP
     * both at (x + dx, y + dy), so the whole offset arrives in a single move; (600, 100, 40, 50)
     * gives DOWN at 600,100 and MOVE and UP at 640,150.
     */
    static void arrastar(Activity a, float x, float y, float dx, float dy) {
        int[] acoes = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            long t = SystemClock.uptimeMillis();
            // Down time and event time are the same instant; the event goes back to the pool with
            // recycle once it has been dispatched.
            MotionEvent e = MotionEvent.obtain(t, t, acoes[i], x + (i > 0 ? dx : 0), y + (i > 0 ? dy : 0), 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    @Test
    public void arrastarBaixariaMoveOLayoutParaNosLimitesESalvaAPosicaoQueOProximoInicioAplica() {
        ObvaVoActivity a = ObvaVoActivityTest.iniciar();
        AbstractBaixo b415 = a.baixaria.baixariaConfiguration.baixos[4][15];
        // Starting positions are recorded so the checks measure offsets rather than fixed layout
        // numbers.
        float x415 = b415.getX(), yTeclado = a.teclado.getY(), yPC = a.PC.getY();
        arrastar(a, 600, 100, 40, 50);
        // Baixaria starts at y 0, so a 50 px drag down puts it at 50, and teclado and PC follow by
        // the same 50.
        assertEquals(50f, a.baixaria.getY(), 0.01f);
        assertEquals(yTeclado + 50, a.teclado.getY(), 0.01f);
        assertEquals(yPC + 50, a.PC.getY(), 0.01f);
        // The horizontal part of the drag shows up on bass [4][15]'s own x.
        assertEquals(x415 + 40, b415.getX(), 0.01f);
        assertTrue(a.toquesPermitidos);
        // Down until the bass adjustment panel's bottom reaches the screen's bottom.
        arrastar(a, 600, 100, 0, 600);
        // 720 is the screen height in px, so the 600 px drag is cut short where
        // painelAjustesBaixos' bottom meets it.
        assertEquals(720f, a.painelAjustesBaixos.getY() + a.painelAjustesBaixos.getHeight(), 0.01f);
        float y = a.baixaria.getY();
        // Up no further than the screen's top.
        arrastar(a, 600, 300, -30, -30);
        // Away from an edge a 30 px move up is applied in full.
        assertEquals(y - 30, a.baixaria.getY(), 0.01f);
        arrastar(a, 600, 300, 0, -700);
        // The 700 px move up stops at y 0 and teclado comes back to its starting y.
        assertEquals(0f, a.baixaria.getY(), 0.01f);
        assertEquals(yTeclado, a.teclado.getY(), 0.01f);
        arrastar(a, 600, 100, 0, 60);

        // The x moves add up to 40 + 0 - 30 + 0 + 0 = 10, and the last drag left baixaria at 60;
        // the new activity must apply both.
        ObvaVoActivity b = ObvaVoActivityTest.iniciar();
        assertEquals(60f, b.baixaria.getY(), 0.01f);
        assertEquals(yTeclado + 60, b.teclado.getY(), 0.01f);
        assertEquals(x415 + 10, b.baixaria.baixariaConfiguration.baixos[4][15].getX(), 0.01f);
    }

    @Test
    public void cadaRestricaoParaOMovimentoNoSeuLimite() {
        ObvaVoActivity a = ObvaVoActivityTest.iniciar();
        // Bottom edges in px of PC and of painelAjustesBaixos, used for the expected clamps.
        float baixoPC = a.PC.getY() + a.PC.getHeight();
        float baixoPainel = a.painelAjustesBaixos.getY() + a.painelAjustesBaixos.getHeight();
        // Each case is a restriction, a requested delta y and the clamped result: the gap
        // restrictions above baixaria and below teclado turn -50 into 0 and pass 50 unchanged,
        // while the screen-edge ones cut +1000 to 720 minus a bottom edge, or -1000 to minus PC's
        // top.
        Object[][] casos = {
                {GerenciadorLayout.restricaoGapAcimaBaixaria, -50f, 0f},
                {GerenciadorLayout.restricaoGapAcimaBaixaria, 50f, 50f},
                {GerenciadorLayout.restricaoGapCaixaRegTocouBottomTela, 1000f, 720f - baixoPC},
                {GerenciadorLayout.restricaoGapTopPCTocouTopTela, -1000f, -a.PC.getY()},
                {GerenciadorLayout.restricaoGapAbaixoTeclado, -50f, 0f},
                {GerenciadorLayout.restricaoGapAbaixoTeclado, 50f, 50f},
                {GerenciadorLayout.restricaoGapPCCTocouBottomTela, 1000f, 720f - baixoPainel},
        };
        for (Object[] c : casos) {
            // Each restriction is tried alone, and the final assertion shows that computing these
            // clamps does not move baixaria from y 0.
            float d = GerenciadorLayout.aplicarClampDeltaYBloqueios((Float) c[1],
                    new GerenciadorLayout.AbstractRestricaoMovimento[]{(GerenciadorLayout.AbstractRestricaoMovimento) c[0]});
            assertEquals((Float) c[2], d, 0.01f);
        }
        assertEquals(0f, a.baixaria.getY(), 0.01f);
    }

    @Test
    public void botoesDoPainelCentralChamamOsHooks() {
        ObvaVoActivity a = ObvaVoActivityTest.iniciar();
        // The root that holds PC, used to check PC is its last child, drawn on top.
        ViewGroup raiz = (ViewGroup) a.PC.getParent();
        float yTeclado = a.teclado.getY(), yBaixaria = a.baixaria.getY();

        // The first click pushes teclado down by the bass panel's height; the second click puts it
        // back, so the button toggles.
        a.findViewById(R.id.btnAjustesBaixos).performClick();
        idle();
        assertEquals(yTeclado + a.painelAjustesBaixos.getHeight(), a.teclado.getY(), 0.01f);
        // After the animation the central panel's knobs are in front.
        assertSame(a.PC, raiz.getChildAt(raiz.getChildCount() - 1));
        a.findViewById(R.id.btnAjustesBaixos).performClick();
        idle();
        assertEquals(yTeclado, a.teclado.getY(), 0.01f);

        // Opening sets isAberto, shows centroPC and lifts baixaria by PC's height; the second
        // click undoes all three.
        a.findViewById(R.id.btnExpandir).performClick();
        idle();
        assertTrue(a.PC.isAberto);
        assertEquals(View.VISIBLE, a.findViewById(R.id.centroPC).getVisibility());
        assertEquals(yBaixaria - a.PC.getHeight(), a.baixaria.getY(), 0.01f);
        // The closed keyboard panel behind the bass stays hidden in the strip the bass leaves.
        assertFalse(a.painelAjustesTeclado.isShown());
        a.findViewById(R.id.btnExpandir).performClick();
        idle();
        assertFalse(a.PC.isAberto);
        assertEquals(yBaixaria, a.baixaria.getY(), 0.01f);

        // While balaoPrincipal shows, toquesPermitidos is false; the visibility change is read
        // right after the click, without idling.
        a.findViewById(R.id.btnBalaoPrincipal).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.balaoPrincipal).getVisibility());
        assertFalse(a.toquesPermitidos);
        a.findViewById(R.id.btnBalaoPrincipal).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.balaoPrincipal).getVisibility());
        assertTrue(a.toquesPermitidos);

        a.findViewById(R.id.btnConfiguracoes).performClick();
        // Under Robolectric the click only records the Intent, so the settings activity is built
        // from it to check its item list.
        Intent i = shadowOf(a).getNextStartedActivity();
        ConfiguracoesActivityInterna c = Robolectric.buildActivity(ConfiguracoesActivityInterna.class, i).setup().get();
        assertEquals("[Geral, Ritmos, Baixo automático]", c.itens.toString());
    }

    @Test
    public void reconstruirTecladoParaOsMidiPlayersETiraOGapQueFica() {
        ObvaVoActivity a = ObvaVoActivityTest.iniciar();
        ((PainelCentralPrincipal) a.PC).midiPlayer.reproduzir();
        a.gerenciadorRitmos.midiPlayerSmartBass.reproduzir();
        a.findViewById(R.id.btnQuatroBotoneiras).performClick();
        assertFalse(((PainelCentralPrincipal) a.PC).midiPlayer.isReproduzindo());
        assertFalse(a.gerenciadorRitmos.midiPlayerSmartBass.isReproduzindo());
        idle();
        // After the rebuild teclado has four rows.
        assertEquals(4, a.teclado.tecladoConfiguration.getNumLinhasBotoneiras());
        // The shorter keyboard came down to the screen's bottom.
        assertEquals(0f, a.teclado.tecladoConfiguration.getGap(), 0.5f);
    }
}
