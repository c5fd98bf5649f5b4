package app.sound;

import logutil.Logger;

/**
 * Fades a stream out and then stops it. A stream played less than minFastTapMs ago first sounds
 * for the rest of that time. fadeMs >= 0 lowers the volume linearly to nothing over fadeMs; a
 * negative fadeMs lowers it logarithmically, to 90% every 10 ms. The fade ends once the volume is
 * at or below minVolume. At the end the stream is stopped and taken out of listaStreamsFadeaOut, unless
 * freeStreamIfFull already took (and stopped) it.
 */
public class FadeThread extends Thread {

	public static final int PASSO_MS = 10;

	private final SoundPlayer sp;
	private final int streamId;
	private final float leftVol;
	private final float rightVol;
	private final int fadeMs;
	private final float minVolume;
	private final long playedAtMs;
	private final int minFastTapMs;

	public FadeThread(SoundPlayer sp, int streamId, float leftVol, float rightVol, int fadeMs, float minVolume, long playedAtMs, int minFastTapMs) {
		this.sp = sp;
		this.streamId = streamId;
		this.leftVol = leftVol;
		this.rightVol = rightVol;
		this.fadeMs = fadeMs;
		this.minVolume = minVolume;
		this.playedAtMs = playedAtMs;
		this.minFastTapMs = minFastTapMs;
	}

	@Override
	public void run() {
		try {
			if (playedAtMs >= 0) {
				long falta = minFastTapMs - (System.currentTimeMillis() - playedAtMs);
				if (falta > 0) Thread.sleep(falta);
			}
			int passos = Math.max(1, fadeMs / PASSO_MS);
			float volume = 1f;
			for (int i = 1; sp.listaStreamsFadeaOut.contains(streamId); i++) {
				volume = fadeMs >= 0 ? 1f - (float) i / passos : volume * 0.9f;
				if (volume <= minVolume) break;
				sp.setStreamVolume(streamId, leftVol * volume, rightVol * volume, false);
				Thread.sleep(PASSO_MS);
			}
		} catch (InterruptedException e) {
			Logger.log("FadeThread interrompida, streamId: " + streamId);
		}
		if (sp.listaStreamsFadeaOut.remove((Integer) streamId)) {
			sp.stop(streamId);
		}
	}
}
