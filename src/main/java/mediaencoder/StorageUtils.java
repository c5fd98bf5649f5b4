package mediaencoder;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total and free bytes of the internal storage (the data partition), from StatFs.
 */
public class StorageUtils {

    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getFreeStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
