package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A view holding a layout of playable buttons, laid out by its configuration.
 */
public abstract class AbstractComponenteSonorizador extends RelativeLayout {

    public AbstractComponenteSonorizador(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract AbstractLayoutDeBotoesConfiguration getLayoutConfiguration();
}
