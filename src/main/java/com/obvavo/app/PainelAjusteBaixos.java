package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The bass adjustment panel, below the keyboard: opening it moves the keyboard down by its height.
 */
public class PainelAjusteBaixos extends RelativeLayout {

    public PainelAjusteBaixos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
