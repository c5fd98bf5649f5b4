package app.audio;

/**
 * Pitch-shift settings: the RateTransposer factor. The output length is the input length times
 * factor, so a factor above 1 lowers the pitch.
 */
public class PitchShiftConfig {

    public final double factor;

    public PitchShiftConfig(double factor) {
        this.factor = factor;
    }
}
