/*
 * Each test attaches the plug-in through the example host, creates a player with newInstance for 4
 * streams, and takes its SoundPlayer and the recording shadow of its SoundPool. call() sends a
 * method on the soundplayergm channel with nativeId added to the argument map, so changing
 * nativeId changes which player a call reaches. Work the player puts on its executor, such as an
 * unload, is waited for with drainExecutor before its effects are checked.
 */
package app.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.DeviceAudioOutputShadow;
import host.FlutterHostExample;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

// Loading, playback, the tremolo, device queries and errors, through the plug-in as the example host
// attaches it.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingSoundPoolShadow.class, DeviceAudioOutputShadow.class})
public class SoundPlayerPluginTest {
	SoundPlayerPlugin plugin = new SoundPlayerPlugin();
	BinaryMessenger messenger;
	int nativeId;
	SoundPlayer sp;
	RecordingSoundPoolShadow pool;

	// A 16-bit mono 48 kHz WAV of a 440 Hz tone
	static byte[] wav(int samples) {
		// 44 header bytes plus 2 per 16-bit sample.
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size 36 + data, fmt size 16, PCM format 1, 1 channel, 48000 Hz, byte rate 48000 × 2
		// = 96000, block align 2, 16 bits, then the data size.
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
		// Amplitude 12000 stays well inside the 16-bit range.
		for (int i = 0; i < samples; i++) b.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * i / 48000)));
		return b.array();
	}

	// keyValues alternate key and value, as in "soundKey", 1.
	Object call(String method, Object... keyValues) throws Exception {
		Map<String, Object> args = new HashMap<>();
		args.put("nativeId", nativeId);
		for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
		return FlutterHostExample.send(messenger, "soundplayergm", method, args);
	}

	void drainExecutor() throws Exception {
		// Returns once an empty task submitted to the player's executor has run.
		sp.executor.submit(() -> { }).get();
	}

	@Before
	public void setUp() throws Exception {
		messenger = FlutterHostExample.attachAll(plugin);
		// The reply to newInstance is the id under which the plug-in keeps the new player.
		nativeId = (Integer) call("newInstance", "numStreams", 4);
		sp = plugin.mapSoundPlayers.get(nativeId);
		pool = RecordingSoundPoolShadow.of(sp);
	}

	@Test
	public void loadsFromFileAssetAndBytesThenUnloads() throws Exception {
		File file = File.createTempFile("la440", ".wav");
		Files.write(file.toPath(), wav(4800));
		// A load replies with the sound id as text and a message, here empty.
		assertEquals(Arrays.asList("1", ""), call("load", "filePath", file.getPath(), "soundKey", 1, "idSoundBank", "b"));
		// pitch factor 0.5 halves the 12000 samples; the WAV header is not processed as audio
		Object reply = call("load", "filePath", "sons/la440.wav", "isAsset", true, "audioIsWave", true, "pitchShiftFactor", 0.5, "soundKey", 2);
		assertEquals(Arrays.asList("2", "OK"), reply);
		// The file handed to SoundPool is the 44-byte header plus 12000 bytes of audio.
		assertEquals(44 + 12000, pool.loadedFiles.get(1).length);
		assertEquals(Arrays.asList("3", ""), call("load", "arquivoAudioBytes", wav(100), "soundKey", 3));
		// the device's output runs at 44.1 kHz: the 48 kHz file's 0.1 s comes as 4410 samples at 44.1 kHz, still 440 Hz
		assertEquals(Arrays.asList("4", ""), call("load", "filePath", file.getPath(), "audioIsWave", true, "permitirRessample", true, "soundKey", 4));
		// The fourth file loaded is the resampled one.
		ByteBuffer resampled = ByteBuffer.wrap(pool.loadedFiles.get(3)).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 24 of the header holds the sample rate.
		assertEquals(44100, resampled.getInt(24));
		// 4800 samples at 48 kHz are 0.1 s, which at 44.1 kHz is 4410 samples.
		assertEquals(4410, (resampled.limit() - 44) / 2);
		int rises = 0;
		// Counts each step from a negative sample to a non-negative one; starting at offset 46
		// pairs the first data sample with the second.
		for (int i = 46; i < resampled.limit(); i += 2) if (resampled.getShort(i - 2) < 0 && resampled.getShort(i) >= 0) rises++;
		assertEquals(43, rises); // 44 cycles from sample 0 rise through zero 43 times after it

		// without idSoundBank, unload finds the sample load stored under the same default
		assertEquals(true, call("unload", "soundId", 2, "soundKey", 2));
		// The unload reaches SoundPool through the executor.
		drainExecutor();
		assertTrue(pool.calls.contains("unload 2"));
		assertFalse(sp.mapLoadedSome.containsKey("_2"));
	}

	@Test
	public void playsPausesSetsVolumesAndStops() throws Exception {
		File file = File.createTempFile("la440", ".wav");
		Files.write(file.toPath(), wav(100));
		call("load", "filePath", file.getPath());
		// The first play gets stream id 1.
		assertEquals(1, call("play", "soundId", 1, "leftVol", 0.8, "rightVol", 0.6, "loop", -1, "rate", 1.5));
		// The playback keeps the volumes, loop and rate sent, with priority 1000.
		assertEquals(Arrays.asList(new ShadowSoundPool.Playback(1, 0.8f, 0.6f, 1000, -1, 1.5f)), pool.getPathPlaybacks("fd:0+" + file.length()));
		// A play of a sound never loaded still gets the next stream id, 2.
		assertEquals(2, call("play", "soundId", 6, "leftVol", 1.0, "rightVol", 1.0, "rate", 1.0));
		assertEquals(null, call("pause", "streamId", 1));
		assertEquals(null, call("resume", "streamId", 1));
		assertEquals(null, call("setVolume", "streamId", 1, "leftVol", 0.5, "rightVol", 0.4));
		// The shadow records volume calls as "volume" with stream, left and right.
		assertTrue(pool.calls.contains("volume 1 0.5 0.4"));
		// streamId -2 sets every stream
		assertEquals(null, call("setVolume", "streamId", -2, "leftVol", 0.3, "rightVol", 0.3));
		assertTrue(pool.calls.containsAll(Arrays.asList("volume 1 0.3 0.3", "volume 2 0.3 0.3")));

		// with msFade the stream fades first; without it (-2) it stops at once
		assertEquals(null, call("stop", "streamId", 1, "msFade", 30, "duracaoMinimaFastTap", 0));
		assertEquals(null, call("stop", "streamId", 2));
		// Without a fade the stop is immediate.
		assertTrue(pool.calls.contains("stop 2"));
		// Waits up to about 2 s for the fade to finish and drop the stream's volumes.
		for (int i = 0; i < 200 && !sp.streamVolumes.isEmpty(); i++) Thread.sleep(10);
		assertTrue(pool.calls.contains("stop 1"));
		// The faded stream had volumes set before it was stopped.
		assertFalse(pool.volumes(1).isEmpty());
		assertEquals(0, sp.qntStreamAtivos);

		call("play", "soundId", 5, "leftVol", 1.0, "rightVol", 1.0, "rate", 1.0);
		assertEquals(null, call("stopTodosStreamsExecutando"));
		// The stream played after the others is id 3, and stopping all streams reaches it.
		assertTrue(pool.calls.contains("stop 3"));
	}

	@Test
	public void startsChangesAndStopsTheTremolo() throws Exception {
		call("play", "soundId", 5, "leftVol", 0.8, "rightVol", 0.8, "rate", 1.0);
		assertEquals(false, call("isExecutandoTremolo"));
		// Starts a 400 ms cycle with a valley of 0.3.
		assertEquals(null, call("iniciarTremolo", "duracaoCicloMs", 400, "porcValeTremolo", 0.3));
		assertEquals(true, call("isExecutandoTremolo"));
		assertEquals(null, call("setTremoloDuracaoCicloMs", "duracaoCicloMs", 200));
		// Waits up to about 2 s for the tremolo to set a volume on stream 1.
		for (int i = 0; i < 200 && pool.volumes(1).isEmpty(); i++) Thread.sleep(10);
		assertFalse(pool.volumes(1).isEmpty());
		assertEquals(null, call("pararTremolo"));
		assertEquals(false, call("isExecutandoTremolo"));
	}

	@Test
	public void answersDeviceQueriesErrorsAndDestroys() throws Exception {
		// The real player's id is kept to restore after the calls that need no player.
		int playerId = nativeId;
		nativeId = -2; // -2 runs the calls that need no player
		assertEquals(35, call("getAndroidSdkInt"));
		// DeviceAudioOutputShadow supplies the 44.1 kHz output rate.
		assertEquals(44100, call("getNativeSampleRate"));
		assertEquals(2, ((long[]) call("getFirstInstallTimeELastUpdateTime")).length);
		assertTrue(Arrays.asList(0, 1, 2).contains(call("getDevicePerformanceClass")));
		// The reply is the last segment of the URI's path.
		assertEquals("gravacao.m4a", call("getFileNameFromPathAndroidContentProvider", "uriStr", "content://media/external/audio/42/gravacao.m4a"));
		// Without a uriStr the reply is an empty string.
		assertEquals("", call("getFileNameFromPathAndroidContentProvider"));
		// Calls that need a player fail under -2.
		assertTrue(call("play", "soundId", 1, "leftVol", 1.0, "rightVol", 1.0, "rate", 1.0).toString().startsWith("error("));
		nativeId = 12345;
		// An unknown nativeId fails with code 1 and a message listing the ids the plug-in holds.
		assertEquals("error(1, SoundPlayer nao encontrado para o nativeId: 12345, mapSoundPlayers.keySet(): [" + playerId + "])", call("getAndroidSdkInt").toString());
		nativeId = playerId;
		// A method the plug-in does not know answers notImplemented.
		assertEquals("notImplemented", call("naoExiste").toString());

		call("load", "arquivoAudioBytes", wav(100), "soundKey", 7);
		assertEquals(null, call("onDestroy"));
		// The unload on destroy runs on the executor.
		drainExecutor();
		assertTrue(pool.calls.contains("unload 1"));
		// After onDestroy no file beginning with soundplayergm is left in the cache directory.
		assertArrayEquals(new String[0], sp.context.getCacheDir().list((dir, name) -> name.startsWith("soundplayergm")));
	}
}
