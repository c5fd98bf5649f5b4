package util;

/**
 * Receives one answer: a path, a text, a state or a flag, as BelroTraPlugin's callers expect.
 */
public interface Callback {
    void onResult(Object result);
}
