// The launcher's device speaker: LoadingSoundPoolShadow (which completes every load) that also prints
// each sample it is asked to play, as a speaker would sound it (the note and length of its PCM WAV
// data), and gives each play its own stream id, as a device does.
package com.obvavo;

import android.media.SoundPool;

import host.LoadingSoundPoolShadow;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoundPool.class)
public class SpeakerSoundPoolShadow extends LoadingSoundPoolShadow {
	private final Map<Integer, String> sons = new ConcurrentHashMap<>();
	private int proximoStream = 1;

	@Implementation
	@Override
	protected int load(String path, int priority) {
		int id = super.load(path, priority);
		try {
			if (!path.startsWith("fd:")) sons.put(id, ouvir(Files.readAllBytes(Paths.get(path))));
		} catch (Exception e) {
			sons.put(id, "unreadable: " + e);
		}
		return id;
	}

	@Implementation
	@Override
	protected int load(FileDescriptor fd, long offset, long length, int priority) {
		int id = super.load(fd, offset, length, priority);
		ByteBuffer dados = ByteBuffer.allocate((int) length);
		try {
			// A positional read: the descriptor's position stays, and it stays open for its owner.
			new FileInputStream(fd).getChannel().read(dados, offset);
			sons.put(id, ouvir(dados.array()));
		} catch (Exception e) {
			sons.put(id, "unreadable: " + e);
		}
		return id;
	}

	@Implementation
	@Override
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		System.out.println("speaker: sample " + soundId + ", " + sons.get(soundId) + ", volume " + left + "/" + right + ", rate " + rate);
		super._play(soundId, left, right, priority, loop, rate, playerIId);
		return proximoStream++;
	}

	/** The note a mono or stereo 8/16-bit PCM WAV sounds (from its first channel's period) and its length. */
	static String ouvir(byte[] wav) {
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		if (wav.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157)
			return wav.length + " bytes, not a WAV";
		int canais = 0, taxa = 0, bits = 0;
		for (int p = 12; p + 8 <= wav.length; p += 8 + b.getInt(p + 4)) {
			if (b.getInt(p) == 0x20746d66) {
				canais = b.getShort(p + 10);
				taxa = b.getInt(p + 12);
				bits = b.getShort(p + 22);
			} else if (b.getInt(p) == 0x61746164 && (bits == 8 || bits == 16)) {
				int passo = canais * bits / 8, n = Math.min(b.getInt(p + 4), wav.length - p - 8) / passo;
				float[] s = new float[n];
				float pico = 0;
				for (int i = 0; i < n; i++) {
					int q = p + 8 + i * passo;
					s[i] = bits == 8 ? (wav[q] & 0xff) - 128 : b.getShort(q);
					pico = Math.max(pico, Math.abs(s[i]));
				}
				// Rising crossings, with hysteresis so that quiet noise is not counted.
				int primeira = -1, ultima = -1, periodos = -1;
				boolean abaixo = false;
				for (int i = 0; i < n; i++) {
					if (s[i] < -pico / 3) abaixo = true;
					else if (abaixo && s[i] > pico / 3) {
						abaixo = false;
						if (primeira < 0) primeira = i;
						ultima = i;
						periodos++;
					}
				}
				String duracao = n * 1000 / taxa + " ms";
				if (periodos < 1) return "no tone, " + duracao;
				double hz = periodos * (double) taxa / (ultima - primeira);
				int midi = (int) Math.round(69 + 12 * Math.log(hz / 440) / Math.log(2));
				String[] notas = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
				return notas[midi % 12] + (midi / 12 - 1) + " (" + Math.round(hz) + " Hz), " + duracao;
			}
		}
		return "no PCM data";
	}
}
