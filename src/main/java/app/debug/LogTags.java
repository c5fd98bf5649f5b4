package app.debug;

/**
 * Tags for android.util.Log in the plug-ins.
 */
public class LogTags {
	public static String TAG = "SoundPlayer";
}
