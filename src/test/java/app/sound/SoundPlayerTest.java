/*
 * Each test builds a SoundPlayer on the Robolectric application with the recording SoundPool
 * shadow and calls it directly: play, stopWithFade, iniciarTremolo, setAllVolumes or load. Fades
 * and the tremolo run on their own threads, so the tests poll the shadow's volume and stop records
 * with short sleeps and a bounded number of rounds. tearDown clears the fade list and stops the
 * tremolo so that no thread carries into the next test.
 */
package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.audio.PitchShiftParams;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The rules playback and the tremolo rest on: fades, freeing a stream, maxFades, the tremolo,
// setAllVolumes, and the 1 MiB truncate of a time-stretched sample.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPoolShadow.class)
public class SoundPlayerTest {
	SoundPlayer sp;
	RecordingSoundPoolShadow pool;

	/**
	 * Keeps the player and its shadow in fields for the test and tearDown.
	 */
	SoundPlayer player(int numStreams) {
		sp = new SoundPlayer(RuntimeEnvironment.getApplication(), numStreams);
		pool = RecordingSoundPoolShadow.of(sp);
		return sp;
	}

	/**
	 * Polls up to 500 times, 10 ms apart, until no stream is fading.
	 */
	void waitUntilNoFades() throws InterruptedException {
		for (int i = 0; i < 500 && !sp.listaStreamsFadeaOut.isEmpty(); i++) Thread.sleep(10);
	}

	@After
	public void tearDown() {
		// Emptying the fade list and stopping the tremolo keeps the next test free of this one's
		// threads.
		sp.listaStreamsFadeaOut.clear();
		sp.pararTremolo();
	}

	@Test
	public void fadeWaitsOutTheFastTapThenLowersLinearlyOrLogarithmicallyAndStopsOnce() throws Exception {
		player(4);
		int linear = sp.play(1, 0.8f, 0.8f, 1, 0, 1f);
		long start = System.currentTimeMillis();
		// A linear fade from 0.8 after a 1000 ms wait.
		sp.stopWithFade(linear, 100, 0.03f, 1000);
		Thread.sleep(50);
		assertTrue(pool.volumes(linear).isEmpty()); // still within the fast tap
		waitUntilNoFades();
		// The whole stop takes at least 1080 ms from the call.
		assertTrue(System.currentTimeMillis() - start >= 1080);
		List<Float> v = pool.volumes(linear);
		assertEquals(0.72f, v.get(0), 1e-4f);
		// Each step lowers the volume by 0.08, a tenth of the starting 0.8, starting at 0.8 - 0.08
		// = 0.72.
		for (int i = 1; i < v.size(); i++) assertEquals(v.get(i - 1) - 0.08f, v.get(i), 1e-4f);
		// The stream is stopped exactly once.
		assertEquals(1, Collections.frequency(pool.calls, "stop " + linear));

		int logarithmic = sp.play(1, 1f, 1f, 1, 0, 1f);
		// Passing -1 instead of a duration gives the multiplying fade, each volume 0.9 of the one
		// before.
		sp.stopWithFade(logarithmic, -1, 0.5f, 0);
		waitUntilNoFades();
		v = pool.volumes(logarithmic);
		assertEquals(6, v.size()); // 0.9 ... 0.9^6 = 0.53; 0.9^7 = 0.48 ends it
		for (int i = 1; i < v.size(); i++) assertEquals(v.get(i - 1) * 0.9f, v.get(i), 1e-4f);
		assertEquals(1, Collections.frequency(pool.calls, "stop " + logarithmic));
		assertEquals(0, sp.qntStreamAtivos);
		// A finished fade frees the stream: no active streams and no volumes left.
		assertTrue(sp.streamVolumes.isEmpty());
	}

	@Test
	public void aFullPlayerStopsTheOldestFadingStreamOnlyOnce() throws Exception {
		// A player of only 2 streams, so a third play finds it full.
		player(2);
		int a = sp.play(1, 1f, 1f, 1, 0, 1f);
		int b = sp.play(1, 1f, 1f, 1, 0, 1f);
		// A 10 s fade keeps stream a fading while the third play comes.
		sp.stopWithFade(a, 10000, 0.03f, 0);
		int c = sp.play(1, 1f, 1f, 1, 0, 1f);
		assertTrue(pool.calls.contains("stop " + a));
		// The stopped stream also leaves the fade list.
		assertTrue(sp.listaStreamsFadeaOut.isEmpty());
		Thread.sleep(100); // the fade thread sees its stream gone and ends without a second stop
		assertEquals(1, Collections.frequency(pool.calls, "stop " + a));
		// The two streams still playing are b and c.
		assertEquals(2, sp.qntStreamAtivos);
		assertEquals(2, sp.streamVolumes.size());
		assertTrue(sp.streamVolumes.containsKey(b) && sp.streamVolumes.containsKey(c));
	}

	@Test
	public void pastMaxFadesAStreamStopsAtOnce() {
		player(10);
		// Fills the fade list to maxFades.
		for (int i = 0; i < SoundPlayer.maxFades; i++) sp.stopWithFade(sp.play(1, 1f, 1f, 1, 0, 1f), 10000, 0.03f, 0);
		int extra = sp.play(1, 1f, 1f, 1, 0, 1f);
		sp.stopWithFade(extra, 10000, 0.03f, 0);
		assertTrue(pool.calls.contains("stop " + extra));
		assertEquals(SoundPlayer.maxFades, sp.listaStreamsFadeaOut.size());
		// With the fade list full, the extra stream stops at once and is not added.
		assertFalse(sp.listaStreamsFadeaOut.contains(extra));
	}

	@Test
	public void tremoloInterpolatesFromTheValleyAndSkipsFadingStreams() throws Exception {
		player(4);
		int playing = sp.play(1, 0.8f, 0.4f, 1, 0, 1f);
		int fading = sp.play(1, 0.8f, 0.8f, 1, 0, 1f);
		// Marks the stream as fading by hand, without starting a fade thread.
		sp.listaStreamsFadeaOut.add(fading);
		// a long cycle started at t 0.5 stays there: 0.8 * 0.25 + 0.5 * (0.8 - 0.2) = 0.5
		sp.iniciarTremolo(1000000, 0.25f, 5, 0, 0.5f);
		for (int i = 0; i < 200 && pool.volumes(playing).isEmpty(); i++) Thread.sleep(10);
		Number[] vol = (Number[]) sp.streamVolumes.get(playing);
		// The left volume is 0.5, as worked out above.
		assertEquals(0.5f, vol[0].floatValue(), 0.005f);
		// The right, from 0.4: 0.4 × 0.25 + 0.5 × (0.4 - 0.1) = 0.25.
		assertEquals(0.25f, vol[1].floatValue(), 0.005f);
		assertTrue(pool.volumes(fading).isEmpty());
		// The fading stream keeps its own volume.
		assertEquals(0.8f, ((Number[]) sp.streamVolumes.get(fading))[0].floatValue(), 0f);
	}

	@Test
	public void setAllVolumesLeavesFadingStreamsOnlyWhenAsked() {
		player(4);
		int playing = sp.play(1, 0.8f, 0.8f, 1, 0, 1f);
		int fading = sp.play(1, 0.8f, 0.8f, 1, 0, 1f);
		sp.listaStreamsFadeaOut.add(fading);
		// With true, fading streams keep their volumes.
		sp.setAllVolumes(0.3f, 0.4f, true);
		assertEquals(0.4f, ((Number[]) sp.streamVolumes.get(playing))[1].floatValue(), 0f);
		assertEquals(0.8f, ((Number[]) sp.streamVolumes.get(fading))[1].floatValue(), 0f);
		sp.setAllVolumes(0.1f, 0.2f, false);
		// With false, the fading stream is set as well.
		assertEquals(0.2f, ((Number[]) sp.streamVolumes.get(fading))[1].floatValue(), 0f);
	}

	@Test
	public void aStretchedSampleOver1MiBKeepsTheWholeSubdivisionsThatFit() throws Exception {
		player(4);
		File file = File.createTempFile("longo", ".wav");
		Files.write(file.toPath(), SoundPlayerPluginTest.wav(288000)); // 6 s, 576000 bytes
		// tempo 0.5 doubles it to about 1152000 bytes: 8 parts of 144000, 7 of which fit
		sp.load(null, file.getPath(), false, 0, "", 1, new PitchShiftParams(0.5, 82, 28, 12, 8, false), null, -1, false, -1, true, false, (id, msg) -> { });
		// The PCM size is the loaded file minus its 44-byte header.
		long pcm = pool.loadedFiles.get(0).length - 44;
		// At most 1 MiB (1048576 bytes), and above 900000: 7 × 144000 = 1008000.
		assertTrue("pcm " + pcm, pcm <= 1048576 && pcm > 900000);
	}

	@Test
	public void aTempoOfExactly1LoadsTheFileAsItIs() throws Exception {
		player(4);
		File file = File.createTempFile("la440", ".wav");
		Files.write(file.toPath(), SoundPlayerPluginTest.wav(100));
		String[] loaded = new String[1];
		// A tempo of exactly 1.
		sp.load(null, file.getPath(), false, 0, "", 1, new PitchShiftParams(1, 82, 28, 12, 0, false), null, -1, false, -1, true, false, (id, msg) -> loaded[0] = id + " " + msg);
		// Runs the main looper 100 ms so the load's callback can arrive.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The callback reports sound id 1 with an empty message.
		assertEquals("1 ", loaded[0]);
	}
}
