package app.sound;

import android.animation.TimeInterpolator;

import logutil.Logger;
import logutil.ValueCallback;

/**
 * Oscillates on a background thread: every tick it moves the phase on by the time elapsed within the
 * cycle, folds it into a triangle (1 at the start of the cycle, 0 halfway, 1 again at the end), shapes
 * that through the interpolator and calls back onValue(Float t, Float phase).
 */
public class TremoloOscillator {

	public static final int CICLO_PADRAO_MS = 500;
	public static final int SLEEP_PADRAO_MS = 20;

	private volatile int cycleMs;
	private final int tickSleepMs;
	private final TimeInterpolator interpolator;
	private final ValueCallback callback;
	private volatile boolean running;

	// -1 (or any value below 1) takes the default cycle and tick
	public TremoloOscillator(int cycleMs, int tickSleepMs, TimeInterpolator interpolator, ValueCallback callback) {
		this.cycleMs = cycleMs > 0 ? cycleMs : CICLO_PADRAO_MS;
		this.tickSleepMs = tickSleepMs > 0 ? tickSleepMs : SLEEP_PADRAO_MS;
		this.interpolator = interpolator;
		this.callback = callback;
	}

	/**
	 * Starts the oscillation at the point of the cycle where the triangle is tInicial (clamped to
	 * [0, 1]; 1 starts at the top).
	 */
	public void start(float tInicial) {
		running = true;
		final double faseInicial = (1 - Logger.clampFloat(tInicial, 0f, 1f)) / 2;
		Thread thread = new Thread(() -> {
			double fase = faseInicial;
			long anterior = System.nanoTime();
			while (running) {
				long agora = System.nanoTime();
				fase = (fase + (agora - anterior) / 1e6 / cycleMs) % 1.0;
				anterior = agora;
				float triangulo = (float) (fase < 0.5 ? 1 - 2 * fase : 2 * fase - 1);
				callback.onValue(interpolator.getInterpolation(triangulo), (float) fase);
				try {
					Thread.sleep(tickSleepMs);
				} catch (InterruptedException e) {
					break;
				}
			}
		}, "TremoloOscillator");
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	public void setCycleMs(int cycleMs) {
		if (cycleMs > 0) this.cycleMs = cycleMs;
	}

	public void stop() {
		running = false;
	}
}
