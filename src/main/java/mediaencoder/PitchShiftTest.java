/*
 * Holds a static hook that only writes one debug log line.
 */
package mediaencoder;

import android.util.Log;

public abstract class PitchShiftTest {

    public static void runPitchShiftTest() {
        Log.d("MediaencodergmPlugin", "testPitchShift(): ");
    }
}
