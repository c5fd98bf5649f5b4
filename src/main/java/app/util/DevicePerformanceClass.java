package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Classes the device as low, average or high performance from its memory class (the heap, in MB, an
 * app may use), its processor cores and its SDK level.
 */
public class DevicePerformanceClass {
	public static final int LOW = 0;
	public static final int AVERAGE = 1;
	public static final int HIGH = 2;

	public static int getDevicePerformanceClass(Context context) {
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int cores = Runtime.getRuntime().availableProcessors();
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < 23 || cores <= 2 || memoryClass <= 100) {
			return LOW;
		}
		if (sdk >= 28 && cores >= 8 && memoryClass >= 256) {
			return HIGH;
		}
		return AVERAGE;
	}
}
