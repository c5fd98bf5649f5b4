package logutil;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Logging and small helpers shared by the plug-ins. One switch is read under three names
 * (enabled, debug, DEBUG).
 */
public class Logger {

    public static final String TAG = "logutil";

    public static final boolean enabled = true;
    public static final boolean debug = enabled;
    public static final boolean DEBUG = enabled;

    // Quantos valores os previews mostram
    private static final int PREVIEW_LEN = 8;

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    // Alerta: com erro true vai como erro, senão como aviso
    public static void logAlert(String msg, boolean erro) {
        if (erro) Log.e(TAG, msg);
        else Log.w(TAG, msg);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long startTimer() {
        return now();
    }

    public static void logElapsed(String msg, long start) {
        log(msg + ": " + (now() - start) + " ms");
    }

    public static String previewFloats(float[] values) {
        if (values == null) return "null";
        return "(" + values.length + ") " + Arrays.toString(Arrays.copyOf(values, Math.min(PREVIEW_LEN, values.length)));
    }

    public static String describeFloats(float[] values) {
        return previewFloats(values);
    }

    public static String previewBytes(byte[] values) {
        if (values == null) return "null";
        return "(" + values.length + ") " + Arrays.toString(Arrays.copyOf(values, Math.min(PREVIEW_LEN, values.length)));
    }

    public static String describeBytes(byte[] values) {
        return previewBytes(values);
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static byte[] readFileBytes(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
