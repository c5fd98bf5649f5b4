package mediaencoder;

import android.graphics.Bitmap;

/**
 * One frame for BitmapVideoEncoder: the bitmap and its presentation time in microseconds.
 */
public class BitmapFrame {

    public final Bitmap bitmap;
    public final long timeUs;

    public BitmapFrame(Bitmap bitmap, long timeUs) {
        this.bitmap = bitmap;
        this.timeUs = timeUs;
    }
}
