package logutil;

/**
 * Receives each value computed on a timer (the tremolo passes t and the value, both as Float).
 */
public interface ValueCallback {
    void onValue(Object t, Object value);
}
