/*
 * Unit tests for FlacMixer under Robolectric: SoundEvent built from a string map (parsing,
 * defaults, a missing timestamp), the fade volume tables and the pan rule. Each test builds its
 * own inputs, so they share no state and can run in any order.
 */
package mediaencoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner lets these tests load Android framework classes on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FlacMixerTest {

    @Test
    public void soundEventParsesItsStringsAndFallsBackToDefaults() {
        HashMap<String, String> m = new HashMap<>();
        m.put("tipo", "1");
        m.put("keySample", "k");
        m.put("ts", "250000");
        FlacMixer.SoundEvent e = new FlacMixer.SoundEvent(m);
        // With only tipo, keySample and ts in the map, duration and generator frequency default to
        // -1 and the other fields to 0 or null.
        assertEquals(1, e.type);
        assertEquals("k", e.keySample);
        assertEquals(250000, e.timestamp);
        assertEquals(-1, e.duration);
        assertEquals(0f, e.pan, 0);
        assertEquals(0, e.fadeType);
        assertEquals(0, e.bpm);
        assertEquals(0, e.numRepeats);
        assertNull(e.keySampleGenerator);
        assertEquals(-1, e.freqSampleGenerator, 0);

        m.put("duracao", "1000");
        m.put("pan", "-0.5");
        m.put("tipoFade", "-1");
        m.put("bpm", "120");
        m.put("bpmOriLoop", "90");
        m.put("numSubdivTruncate", "4");
        m.put("numRepeticoes", "-1");
        m.put("keySampleGerador", "g");
        m.put("freqSampleGerador", "1.5");
        // The same map is reused, so tipo, keySample and ts still hold. Negative strings such as
        // tipoFade and numRepeticoes are kept as -1.
        e = new FlacMixer.SoundEvent(m);
        assertEquals(1000, e.duration);
        assertEquals(-0.5f, e.pan, 0);
        assertEquals(-1, e.fadeType);
        assertEquals(120, e.bpm);
        assertEquals(90, e.bpmOriLoop);
        assertEquals(4, e.numSubdivTruncate);
        assertEquals(-1, e.numRepeats);
        assertEquals("g", e.keySampleGenerator);
        assertEquals(1.5, e.freqSampleGenerator, 0);

        m.remove("ts");
        // Unlike the optional keys, a missing ts gets no default and ends in
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> new FlacMixer.SoundEvent(m));
    }

    @Test
    public void fadeIsLogarithmicForNegativeMsAndLinearOverMsFadeOtherwise() {
        FlacMixer mixer = new FlacMixer();
        // 33 frames of 10 ms (480 floats at 48 kHz mono), each 0.9 of the one before
        float[] log = mixer.inicialiarArrayVolumesFade(-1, 48000, 16, 1);
        // The table holds 33 × 480 = 15840 floats.
        assertEquals(33 * 480, log.length);
        assertEquals(0.9f, log[0], 1e-6);
        assertEquals(0.81f, log[480], 1e-6);
        // 0.9^33 is about 0.0309. The looser tolerance allows for float error built up over 33
        // multiplications.
        assertEquals(Math.pow(0.9, 33), log[log.length - 1], 1e-4);

        // 10 ms is 480 floats, from 1 - 1/480 down to 0
        float[] linear = mixer.inicialiarArrayVolumesFade(10, 48000, 16, 1);
        assertEquals(480, linear.length);
        // Entry i is 1 - (i + 1)/480, so index 239 gives 1 - 240/480 = 0.5, and index 479 gives 0.
        assertEquals(1 - 1 / 480f, linear[0], 1e-6);
        assertEquals(0.5f, linear[239], 1e-4);
        assertEquals(0f, linear[479], 1e-4);
        // An msFade of 0 gives an empty array.
        assertEquals(0, mixer.inicialiarArrayVolumesFade(0, 48000, 16, 1).length);
    }

    @Test
    public void panScalesOnlyTheSideOfItsSign() {
        // A nonzero pan changes only the side whose flag matches its sign (true for positive,
        // false for negative). The other side, and pan 0, leave the sample at 1.
        assertEquals(0.25f, FlacMixer.applyPan(1f, 0.25f, true), 0);
        assertEquals(1f, FlacMixer.applyPan(1f, 0.25f, false), 0);
        assertEquals(0.5f, FlacMixer.applyPan(1f, -0.5f, false), 0);
        assertEquals(1f, FlacMixer.applyPan(1f, -0.5f, true), 0);
        assertEquals(1f, FlacMixer.applyPan(1f, 0f, true), 0);
    }
}
