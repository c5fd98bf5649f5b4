/*
 * Robolectric tests of AudioUtils: the 44-byte WAV header, resampling a WAV to another rate, time
 * stretching and pitch shifting, mono and stereo conversion, the pad-one-sample rule,
 * microsecond-to-byte sizes and AAC encoding. Most tests build a 440 Hz sine with sine(), turn it
 * into 16-bit mono PCM with floatsToBytes, run the call under test, and check the output length,
 * the header fields or that the tail is not silent. The AAC test registers a shadow encoder first
 * and then idles the main looper until the completion callback has written its result.
 */
package app.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    /**
     * Gives n samples of a 440 Hz tone at amplitude 0.5, starting at 0 for i = 0, so every value
     * lies in [-0.5, 0.5].
     */
    private static float[] sine(int n, int sampleRate) {
        float[] f = new float[n];
        for (int i = 0; i < n; i++) f[i] = (float) (0.5 * Math.sin(2 * Math.PI * 440 * i / sampleRate));
        return f;
    }

    /**
     * Checks the half-open range [from, to): any sample above 0.01 in magnitude counts as sound,
     * so trailing zeros or near-zeros do not.
     */
    private static boolean hasSound(float[] f, int from, int to) {
        for (int i = from; i < to; i++) if (Math.abs(f[i]) > 0.01f) return true;
        return false;
    }

    /**
     * Only the tempo and the pad flag vary; the other values are fixed at the same 82, 28, 12 that
     * the direct timeStretch calls below use, so both paths compare like with like.
     */
    private static PitchShiftParams tempo(double t, boolean pad) {
        return new PitchShiftParams(t, 82, 28, 12, 0, pad);
    }

    @Test
    public void wavHeaderHoldsTheFormatFields() {
        // The header is read little-endian, as WAV fields are stored.
        ByteBuffer h = ByteBuffer.wrap(AudioUtils.buildWavHeader(48000, (short) 16, (short) 2, 1000)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44, h.capacity());
        assertEquals("RIFF", new String(h.array(), 0, 4));
        // The RIFF size is 36 plus the data size: 36 + 1000 = 1036.
        assertEquals(1036, h.getInt(4));
        assertEquals("WAVEfmt ", new String(h.array(), 8, 8));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(2, h.getShort(22));
        assertEquals(48000, h.getInt(24));
        // Byte rate is rate × channels × bytes per sample: 48000 × 2 × 2 = 192000; the block align
        // below is 2 × 2 = 4.
        assertEquals(192000, h.getInt(28));
        assertEquals(4, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(h.array(), 36, 4));
        assertEquals(1000, h.getInt(40));
    }

    @Test
    public void resampleAndPackResamplesWavToTheOutputRate() throws Exception {
        // 1000 samples of 16-bit mono come to 2000 bytes, which get the 44-byte header in front to
        // make a complete WAV.
        byte[] pcm = AudioUtils.floatsToBytes(sine(1000, 44100), 44100, 16, 1);
        byte[] header = AudioUtils.buildWavHeader(44100, (short) 16, (short) 1, pcm.length);
        byte[] wav = Arrays.copyOf(header, 44 + pcm.length);
        System.arraycopy(pcm, 0, wav, 44, pcm.length);

        byte[][] packed = AudioUtils.resampleAndPack(true, wav, 44100, 16, 1, 48000, true);

        // 1000 samples at 44.1 kHz span 1000 × 48000 / 44100 ≈ 1088.4 samples at 48 kHz, so 1088
        // samples or 2176 bytes are expected.
        assertEquals(1088 * 2, packed[1].length);
        ByteBuffer h = ByteBuffer.wrap(packed[0]).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(48000, h.getInt(24));
        // The returned header describes the new rate and exactly the returned PCM.
        assertEquals(packed[1].length, h.getInt(40));
        // The filter's tail is flushed: the last samples are sound, not zeros.
        float[] out = AudioUtils.bytesToFloats(packed[1], 48000, 16, 1);
        assertTrue(hasSound(out, out.length - 50, out.length));
    }

    @Test
    public void timeStretchGivesInputLengthOverTempo() {
        // One second of 48 kHz mono: 48000 samples, 96000 bytes.
        byte[] pcm = AudioUtils.floatsToBytes(sine(48000, 48000), 48000, 16, 1);

        float[] out = (float[]) AudioUtils.applyTimeStretchBytes(null, pcm, tempo(1.25, false), 48000, 16, 1).first;

        // 48000 samples at tempo 1.25 give 48000 / 1.25 = 38400.
        assertEquals(38400, out.length);
        assertTrue(hasSound(out, 0, out.length));
    }

    @Test
    public void pitchShiftGivesInputLengthTimesFactor() {
        byte[] pcm = AudioUtils.floatsToBytes(sine(48000, 48000), 48000, 16, 1);

        float[] out = (float[]) AudioUtils.applyPitchShiftBytes(null, pcm, new PitchShiftConfig(2.0), 48000, 16, 1).first;

        // Factor 2.0 doubles the 48000 samples to 96000, and the last 6000 must still carry sound
        // rather than padding.
        assertEquals(96000, out.length);
        assertTrue(hasSound(out, 90000, 96000));
    }

    @Test
    public void stereoToMonoAveragesAndMonoToStereoInterleaves() {
        float[] mono = AudioUtils.stereoToMono(new float[]{0.2f, 0.6f, -0.4f, 0f, 1f, 1f});
        // Each stereo pair is averaged: (0.2 + 0.6) / 2 = 0.4, (-0.4 + 0) / 2 = -0.2, (1 + 1) / 2
        // = 1.
        assertArrayEquals(new float[]{0.4f, -0.2f, 1f}, mono, 1e-6f);

        // The first array becomes the left channel and the second the right, interleaved left,
        // right per frame.
        assertArrayEquals(new float[]{0.4f, 1f, -0.2f, 2f, 1f, 3f}, AudioUtils.monoToStereo(mono, new float[]{1f, 2f, 3f}), 1e-6f);
    }

    @Test
    public void padMissingSampleAddsOneOnlyWhenLengthEndsInNine() {
        float[] endsIn9 = sine(24009, 48000);

        // At tempo 1.0 the 24009 samples, ending in 9, gain one only with pad set; 24008 stays
        // 24008 even with it.
        assertEquals(24010, ((float[]) AudioUtils.applyTimeStretchFloats(endsIn9, tempo(1.0, true), 48000, 16, 1).first).length);
        assertEquals(24009, ((float[]) AudioUtils.applyTimeStretchFloats(endsIn9, tempo(1.0, false), 48000, 16, 1).first).length);
        assertEquals(24008, ((float[]) AudioUtils.applyTimeStretchFloats(sine(24008, 48000), tempo(1.0, true), 48000, 16, 1).first).length);
    }

    @Test
    public void timeStretchTruncatesExtraAndMirrorsMissingSamples() {
        float[] in = sine(48000, 48000);

        // WSOLA gives 33600 floats at tempo 1.5: the result keeps the first 32000.
        float[] raw = AudioUtils.timeStretch(1.5, 82, 28, 12, in, 48000, 16, 1);
        float[] out = (float[]) AudioUtils.applyTimeStretchFloats(in, tempo(1.5, false), 48000, 16, 1).first;
        // Tempo 1.5 targets 48000 / 1.5 = 32000 samples; the raw result is longer and the kept
        // part must equal its head bit for bit.
        assertTrue(raw.length > 32000);
        assertArrayEquals(Arrays.copyOf(raw, 32000), out, 0f);

        // WSOLA gives 23520 floats at tempo 2: the missing ones mirror the last ones back.
        raw = AudioUtils.timeStretch(2.0, 82, 28, 12, in, 48000, 16, 1);
        out = (float[]) AudioUtils.applyTimeStretchFloats(in, tempo(2.0, false), 48000, 16, 1).first;
        // Tempo 2 targets 24000; the raw result is shorter.
        assertTrue(raw.length < 24000);
        assertArrayEquals(raw, Arrays.copyOf(out, raw.length), 0f);
        // The k-th sample past the raw end equals the raw sample k places before that end, a
        // mirror of the tail.
        for (int k = 0; raw.length + k < 24000; k++) assertEquals(raw[raw.length - 1 - k], out[raw.length + k], 0f);
    }

    @Test
    public void usToBytesRoundsUpToAnEvenByteCount() {
        // One second at 44100 Hz, 2 bytes per sample, mono: 44100 × 2 = 88200 bytes.
        assertEquals(88200.0, AudioUtils.usToBytes(1000000, 44100, 16, 1), 0);
        // 1.764 bytes truncate to 1, raised to 2.
        assertEquals(2.0, AudioUtils.usToBytes(10, 44100, 16, 2), 0);
    }

    @Test
    public void aacEncodeAtARateBelowTheCodecsInputBufferCompletes() throws Exception {
        // an encoder whose input buffers hold 8192 bytes, more than the 8000 of one second at 8 kHz
        ShadowMediaCodec.addEncoder(AudioUtils.MIME_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // The encoder writes to this path, and the callback is expected to report it back.
        String path = File.createTempFile("faixa", ".m4a").getPath();
        // A one-element array so the lambda can store the path it receives.
        String[] done = new String[1];

        // 20000 zero bytes are 2.5 s at 8 kHz mono 16-bit, so the encoder must take more than two
        // buffers' worth.
        AudioUtils.encodeAacToFile(null, new byte[20000], MediaFormat.createAudioFormat(AudioUtils.MIME_AAC, 8000, 1), path, (audio, out) -> done[0] = out);
        // Idles the main looper 10 ms at a time, up to 50 times, stopping as soon as the callback
        // has stored its path.
        for (int i = 0; i < 50 && done[0] == null; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));

        assertEquals(path, done[0]);
    }
}
