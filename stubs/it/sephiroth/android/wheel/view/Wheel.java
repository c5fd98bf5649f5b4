/*
 * Stand-in for the wheel widget it.sephiroth.android.wheel.view.Wheel (not served by any registry
 * here), written for this project from its callers: a View holding a value in -1..1 that a
 * horizontal drag changes (a drag across the whole width moves it by 2), reporting the drag to its
 * OnScrollListener. Drawn as a bar with a marker at the value.
 */
package it.sephiroth.android.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Wheel extends View {

    public interface OnScrollListener {
        void onScrollStarted(Wheel wheel, float value, int roundValue);

        void onScroll(Wheel wheel, float value, int roundValue);

        void onScrollFinished(Wheel wheel, float value, int roundValue);
    }

    private OnScrollListener listener;
    private float value;
    private float xAnterior;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setValue(float value, boolean notificar) {
        this.value = Math.max(-1f, Math.min(1f, value));
        invalidate();
        if (notificar && listener != null)
            listener.onScroll(this, this.value, Math.round(this.value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xAnterior = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onScrollStarted(this, value, Math.round(value));
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(value + (event.getX() - xAnterior) * 2f / Math.max(1, getWidth()), true);
                xAnterior = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onScrollFinished(this, value, Math.round(value));
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(90, 90, 90));
        canvas.drawRect(0, getHeight() * 0.25f, getWidth(), getHeight() * 0.75f, paint);
        float x = (value + 1f) / 2f * getWidth();
        paint.setColor(Color.rgb(240, 200, 60));
        canvas.drawRect(x - 4, 0, x + 4, getHeight(), paint);
    }
}
