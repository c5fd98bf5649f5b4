// The device's audio output for the example host, which Robolectric leaves undone: like a device
// whose output runs at 44.1 kHz, it reports a primary output sampling rate of 44100 Hz, which
// AudioManager answers for PROPERTY_OUTPUT_SAMPLE_RATE. The rest of AudioSystem is Robolectric's.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

@Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
public class DeviceAudioOutputShadow extends ShadowAudioSystem {
	public static final int OUTPUT_SAMPLE_RATE = 44100;

	@Implementation
	protected static int getPrimaryOutputSamplingRate() {
		return OUTPUT_SAMPLE_RATE;
	}
}
