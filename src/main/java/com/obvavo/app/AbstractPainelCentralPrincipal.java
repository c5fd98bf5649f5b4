package com.obvavo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The central panel (PC) between the bass and the keyboard. isAberto tells whether its centre is
 * open.
 */
public abstract class AbstractPainelCentralPrincipal extends RelativeLayout {
    public boolean isAberto;

    public AbstractPainelCentralPrincipal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
