/*
 * Stand-in for androidx.core.content.ContextCompat (androidx is not served by any registry here):
 * only getDrawable, the member the app calls, written for this project.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
