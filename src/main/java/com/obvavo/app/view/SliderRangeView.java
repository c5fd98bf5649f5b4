package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider between min and max (here a button width in pixels), with a title drawn on
 * its background. A drag reports its value to the listener.
 */
public class SliderRangeView extends View {

    public interface SliderRangeViewListener {
        void onStartScroll(SliderRangeView sliderRangeView, float scroll);

        void onScrollChanged(SliderRangeView sliderRangeView, float scroll);

        void onStopScroll(SliderRangeView sliderRangeView, float scroll);
    }

    private SliderRangeViewListener listener;
    private String titulo = "";
    private float min, max = 1, valor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SliderRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SliderRangeViewListener listener) {
        this.listener = listener;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
        invalidate();
    }

    public void setFaixa(float min, float max, float valor) {
        this.min = min;
        this.max = max;
        this.valor = Math.max(min, Math.min(max, valor));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        valor = min + (max - min) * Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartScroll(this, valor);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onScrollChanged(this, valor);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopScroll(this, valor);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(70, 70, 70));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.35f);
        canvas.drawText(titulo, getHeight() * 0.2f, getHeight() * 0.45f, paint);
        float x = (valor - min) / (max - min) * getWidth();
        paint.setColor(Color.rgb(240, 200, 60));
        canvas.drawRect(0, getHeight() * 0.7f, x, getHeight() * 0.85f, paint);
        canvas.drawCircle(x, getHeight() * 0.775f, getHeight() * 0.15f, paint);
    }
}
