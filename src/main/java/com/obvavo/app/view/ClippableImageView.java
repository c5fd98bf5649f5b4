package com.obvavo.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An image that shows only the part right of clipX: the screenshot a "squeegee" wipes away.
 */
public class ClippableImageView extends ImageView {
    private float clipX;

    public ClippableImageView(Context context) {
        super(context);
    }

    public void setClipX(float clipX) {
        this.clipX = clipX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(clipX, 0, getWidth(), getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
