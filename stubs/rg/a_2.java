// Stand-in under the obfuscated name SoundPlayerPlugin imports: rg.a_2 is the Flutter embedding's
// FlutterPlugin, and rg.a_2.b_2 its FlutterPluginBinding (a() the application context, b() the
// messenger). The binding is also the plug-in's app.assets.AssetSource: Flutter packs an asset key
// under flutter_assets/ in the APK.
package rg;

import android.content.Context;

import app.assets.AssetSource;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public interface a_2 {
	void onAttachedToEngine(b_2 binding);

	void onDetachedFromEngine(b_2 binding);

	class b_2 extends FlutterPlugin.FlutterPluginBinding implements AssetSource {
		public b_2(Context applicationContext, BinaryMessenger binaryMessenger) {
			super(applicationContext, binaryMessenger);
		}

		public Context a() {
			return getApplicationContext();
		}

		public BinaryMessenger b() {
			return getBinaryMessenger();
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public PathResolver getPathResolver() {
			return assetName -> "flutter_assets/" + assetName;
		}
	}
}
