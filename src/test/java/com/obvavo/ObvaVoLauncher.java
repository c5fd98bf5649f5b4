package com.obvavo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.obvavo.activity.ObvaVoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts ObvaVoActivity under Robolectric (the Android host) on a landscape phone screen and runs
 * the actions given as arguments: tap x y, drag x1 y1 x2 y2, press x y (one more finger held
 * down), release (lifts the held fingers), click viewIdName, wait ms, restart (the app started
 * again, its preferences kept), shot file.png (a screenshot drawn with native graphics); a screen
 * an action opens takes over. Without a shot action it writes
 * obvavo.png at the end. Its SoundPool stand-in completes the loads and prints each sample played,
 * as a speaker would sound it.
 *
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.obvavo.ObvaVoLauncher -Dexec.args="shot tela.png"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = SpeakerSoundPoolShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObvaVoLauncher {
    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader: the actions go by a property.
        System.setProperty("obvavo.acoes", String.join(" ", args));
        Result r = new JUnitCore().run(ObvaVoLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void executar() throws Exception {
        String[] acoes = System.getProperty("obvavo.acoes", "").trim().split("\\s+");
        List<ActivityController<? extends Activity>> telas = new ArrayList<>();
        telas.add(Robolectric.buildActivity(ObvaVoActivity.class).setup());
        Activity a = telas.get(0).get();
        idle(500);
        boolean tirouShot = false;
        List<float[]> dedos = new ArrayList<>();
        for (int i = 0; i < acoes.length; i++) {
            String acao = acoes[i];
            if (acao.isEmpty()) continue;
            switch (acao) {
                case "tap":
                    float x = Float.parseFloat(acoes[++i]), y = Float.parseFloat(acoes[++i]);
                    toque(a, MotionEvent.ACTION_DOWN, x, y);
                    idle(100);
                    toque(a, MotionEvent.ACTION_UP, x, y);
                    break;
                case "drag":
                    float x1 = Float.parseFloat(acoes[++i]), y1 = Float.parseFloat(acoes[++i]);
                    float x2 = Float.parseFloat(acoes[++i]), y2 = Float.parseFloat(acoes[++i]);
                    toque(a, MotionEvent.ACTION_DOWN, x1, y1);
                    for (int p = 1; p <= 10; p++) {
                        idle(16);
                        toque(a, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * p / 10f, y1 + (y2 - y1) * p / 10f);
                    }
                    toque(a, MotionEvent.ACTION_UP, x2, y2);
                    break;
                case "press":
                    dedos.add(new float[]{Float.parseFloat(acoes[++i]), Float.parseFloat(acoes[++i])});
                    toques(a, dedos.size() == 1 ? MotionEvent.ACTION_DOWN
                            : MotionEvent.ACTION_POINTER_DOWN | (dedos.size() - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT, dedos);
                    break;
                case "release":
                    for (int d = dedos.size() - 1; d > 0; d--) {
                        toques(a, MotionEvent.ACTION_POINTER_UP | d << MotionEvent.ACTION_POINTER_INDEX_SHIFT, dedos);
                        dedos.remove(d);
                    }
                    if (!dedos.isEmpty()) toques(a, MotionEvent.ACTION_UP, dedos);
                    dedos.clear();
                    break;
                case "click":
                    String nome = acoes[++i];
                    View v = a.findViewById(a.getResources().getIdentifier(nome, "id", a.getPackageName()));
                    if (v == null) throw new IllegalArgumentException("no view with id " + nome);
                    v.performClick();
                    break;
                case "wait":
                    idle(Long.parseLong(acoes[++i]));
                    break;
                case "restart":
                    // The app started again, as on a device: its screens end, the preferences stay.
                    for (ActivityController<? extends Activity> t : telas) t.pause().stop().destroy();
                    telas.clear();
                    telas.add(Robolectric.buildActivity(ObvaVoActivity.class).setup());
                    a = telas.get(0).get();
                    idle(500);
                    break;
                case "shot":
                    shot(a, acoes[++i]);
                    tirouShot = true;
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + acao);
            }
            idle(50);
            // A screen the action opened (the settings) takes over, as on a device.
            Intent aberta = shadowOf(a).getNextStartedActivity();
            if (aberta != null) {
                telas.add(Robolectric.buildActivity(Class.forName(aberta.getComponent().getClassName()).asSubclass(Activity.class), aberta).setup());
                a = telas.get(telas.size() - 1).get();
            }
        }
        if (!tirouShot) shot(a, "obvavo.png");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void toque(Activity a, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, acao, x, y, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** One event with a pointer (ids 0, 1, ...) for each held finger. */
    static void toques(Activity a, int acao, List<float[]> dedos) {
        int n = dedos.size();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int d = 0; d < n; d++) {
            props[d] = new MotionEvent.PointerProperties();
            props[d].id = d;
            props[d].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[d] = new MotionEvent.PointerCoords();
            coords[d].x = dedos.get(d)[0];
            coords[d].y = dedos.get(d)[1];
            coords[d].pressure = 1;
        }
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, acao, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    static void shot(Activity a, String arquivo) throws Exception {
        View raiz = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + arquivo + " (" + raiz.getWidth() + "x" + raiz.getHeight() + ")");
    }
}
