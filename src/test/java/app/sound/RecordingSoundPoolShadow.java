/*
 * Robolectric SoundPool shadow built on the example host's loading shadow. It keeps the bytes of
 * each file loaded by path, and records the volume, stop and unload calls it receives as text
 * lines such as "stop 2". It gives each play the next stream id from 1, whatever the sound. Tests
 * reach it through of() and read the left volumes of one stream with volumes().
 */
package app.sound;

import android.media.SoundPool;

import host.LoadingSoundPoolShadow;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

// The example host's SoundPool shadow, recording what reaches SoundPool, with one stream id per play.
@Implements(SoundPool.class)
public class RecordingSoundPoolShadow extends LoadingSoundPoolShadow {
	/**
	 * Synchronized because the player's fade and tremolo threads add entries while a test reads
	 * the list.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	/** The bytes of each file loaded by path (none for a load from a file descriptor). */
	final List<byte[]> loadedFiles = new ArrayList<>();
	/**
	 * Stream ids count up from 1 per play, so tests can predict them: the first play is 1, the
	 * next 2.
	 */
	private int nextStreamId = 1;

	static RecordingSoundPoolShadow of(SoundPlayer sp) {
		return Shadow.extract(sp.soundPool);
	}

	@Implementation
	@Override
	protected int load(String path, int priority) {
		try {
			// A path that is not a regular file is recorded as empty bytes, so indices in
			// loadedFiles still match the load order.
			loadedFiles.add(new File(path).isFile() ? Files.readAllBytes(new File(path).toPath()) : new byte[0]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The parent still performs the load, and its sound id is returned.
		return super.load(path, priority);
	}

	@Implementation
	@Override
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		// The parent records the playback, which getPathPlaybacks returns.
		super._play(soundId, left, right, priority, loop, rate, playerIId);
		return nextStreamId++;
	}

	@Implementation
	protected void _setVolume(int streamId, float left, float right) {
		calls.add("volume " + streamId + " " + left + " " + right);
	}

	@Implementation
	protected void stop(int streamId) {
		calls.add("stop " + streamId);
	}

	@Implementation
	protected boolean unload(int soundId) {
		calls.add("unload " + soundId);
		// Unload always reports success.
		return true;
	}

	/**
	 * Returns the left volumes set on one stream, in call order, parsed back from the recorded
	 * lines.
	 */
	List<Float> volumes(int streamId) {
		List<Float> res = new ArrayList<>();
		// Iterating a synchronized list needs its lock held.
		synchronized (calls) {
			for (String c : calls) {
				String[] p = c.split(" ");
				if (p[0].equals("volume") && Integer.parseInt(p[1]) == streamId) res.add(Float.parseFloat(p[2]));
			}
		}
		return res;
	}
}
