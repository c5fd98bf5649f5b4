package com.obvavo.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.view.ClippableImageView;

import it.sephiroth.android.wheel.view.Wheel;

/**
 * Shared state of the running app (set by ObvaVoActivity.onCreate) and helpers.
 */
public class Util {
    public static Point tamTela = new Point();
    public static int[] loc = new int[2];
    /** The layout store: sizes, positions, system and row count. */
    public static SharedPreferences configuracoesPreferences;
    private static float densidade = 1;
    private static boolean tela7Mais;

    /** Takes the screen size, density and the 7-inch test from the activity's resources. */
    public static void inicializar(ObvaVoActivity aa) {
        DisplayMetrics dm = aa.getResources().getDisplayMetrics();
        tamTela = new Point(dm.widthPixels, dm.heightPixels);
        densidade = dm.density;
        Configuration c = aa.getResources().getConfiguration();
        tela7Mais = c.smallestScreenWidthDp >= 600;
        configuracoesPreferences = aa.getSharedPreferences("configuracoes", Context.MODE_PRIVATE);
    }

    public static Point getTamTela() {
        return tamTela;
    }

    public static int getDp(float dp) {
        return Math.round(dp * densidade);
    }

    public static Context appCtx() {
        return aa().getApplicationContext();
    }

    public static ObvaVoActivity aa() {
        return ObvaVoActivity.thiz;
    }

    public static boolean ehTela7Mais() {
        return tela7Mais;
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    public static void salvarConfigPref(String key, float value) {
        configuracoesPreferences.edit().putFloat(key, value).apply();
    }

    public static void salvarConfigPref(String key, int value) {
        configuracoesPreferences.edit().putInt(key, value).apply();
    }

    public static void removerViewFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup)
            ((ViewGroup) v.getParent()).removeView(v);
    }

    /** Runs r once, after v's next layout pass. */
    public static void chamarOnFimLayout(final View v, final Runnable r) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removerGlobalLayout(v, this);
                r.run();
            }
        });
    }

    public static void removerGlobalLayout(View v, ViewTreeObserver.OnGlobalLayoutListener l) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
    }

    /** Shows valor, within [min, max], on the wheel's -1..1 range. */
    public static void atualizarWheel(Wheel w, float min, float max, float valor) {
        w.setValue((valor - min) / (max - min) * 2f - 1f, false);
    }

    /** A picture of the whole screen, laid over it. */
    public static ClippableImageView tirarScreenshotAcordeon() {
        View raiz = aa().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bmp));
        ClippableImageView ss = new ClippableImageView(aa());
        ss.setImageBitmap(bmp);
        ((ViewGroup) aa().findViewById(android.R.id.content)).addView(ss, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ss;
    }

    /** Wipes the screenshot away from left to right, removes it and runs onFim. */
    public static void passarRodoNoScreenshot(final ClippableImageView ss, final Runnable onFim) {
        ValueAnimator va = ValueAnimator.ofFloat(0, ss.getWidth()).setDuration(ObvaVoActivity.DURACAO_ANIMACAO_DEFAULT);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ss.setClipX((Float) animation.getAnimatedValue());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removerViewFromParent(ss);
                if (onFim != null) onFim.run();
            }
        });
        va.start();
    }

    /** Start of a vertical move of the layout around the reference view: touches wait. */
    public static void preRolarLayout(int naoUsado, Runnable r) {
        aa().toquesPermitidos = false;
        if (r != null) r.run();
    }

    /** Puts the reference view (the bass) at posY; the rest of the layout moves with it. */
    public static void duranteRolarLayout(float posY) {
        moverLayout(posY - aa().actExt.getViewReferencialRolarLayout().getY());
        aa().actExt.setYBaixariaCompat();
        aa().actExt.atualizarPosFoleMoverCompat(posY);
    }

    /** Moves the layout vertically: the bass, the central panel, the keyboard and the adjustment panels. */
    public static void moverLayout(float deltaY) {
        ObvaVoActivity aa = aa();
        for (View v : new View[]{aa.baixaria, aa.PC, aa.teclado, aa.painelAjustesTeclado, aa.painelAjustesBaixos})
            v.setY(v.getY() + deltaY);
    }

    /** End of the move: the keyboard keeps its new place, and r runs once the layout has settled. */
    public static void posRolarLayout(int naoUsado, Runnable r) {
        salvarConfigPref("posYChromatic", aa().teclado.getY());
        View ref = aa().actExt.getViewReferencialRolarLayout();
        ref.requestLayout();
        chamarOnFimLayout(ref, r);
    }
}
