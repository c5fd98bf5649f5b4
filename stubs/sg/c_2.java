// Stand-in under the obfuscated name SoundPlayerPlugin imports: sg.c_2 is the Flutter embedding's
// ActivityPluginBinding (g() the activity); one object serves under both names.
package sg;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public interface c_2 extends ActivityPluginBinding {
	default Activity g() {
		return getActivity();
	}
}
