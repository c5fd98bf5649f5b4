package app.audio;

/**
 * Time-stretch (WSOLA) settings. tempo above 1 is faster and shorter: the expected length is the
 * input length / tempo.
 */
public class PitchShiftParams {

    public final double tempo;
    public final int sequenceMs;
    public final int seekWindowMs;
    public final int overlapMs;
    // Em quantas partes iguais o loop esticado é dividido para truncar partes inteiras
    public final int numSubdivTruncate;
    // Repete o último sample quando falta 1 (tamanho terminando em 9)
    public final boolean padMissingSample;

    public PitchShiftParams(double tempo, int sequenceMs, int seekWindowMs, int overlapMs, int numSubdivTruncate, boolean padMissingSample) {
        this.tempo = tempo;
        this.sequenceMs = sequenceMs;
        this.seekWindowMs = seekWindowMs;
        this.overlapMs = overlapMs;
        this.numSubdivTruncate = numSubdivTruncate;
        this.padMissingSample = padMissingSample;
    }

    @Override
    public String toString() {
        return "PitchShiftParams{tempo=" + tempo + ", sequenceMs=" + sequenceMs + ", seekWindowMs=" + seekWindowMs + ", overlapMs=" + overlapMs
                + ", numSubdivTruncate=" + numSubdivTruncate + ", padMissingSample=" + padMissingSample + "}";
    }
}
