package resample;

import be.tarsos.dsp.resample.Resampler;

/**
 * The project's name for TarsosDSP's band-limited resampler: same constructor and process().
 */
public class AudioResampler extends Resampler {

    public AudioResampler(boolean highQuality, double minFactor, double maxFactor) {
        super(highQuality, minFactor, maxFactor);
    }
}
