// Stand-in for the Flutter embedding's FlutterPlugin (the engine cannot be had here): the engine
// attaches a plug-in to one binding that gives the application context, the messenger and the app's
// Flutter assets, which Flutter packs in the APK under flutter_assets/.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
	void onAttachedToEngine(FlutterPluginBinding binding);

	void onDetachedFromEngine(FlutterPluginBinding binding);

	class FlutterPluginBinding {
		private final Context applicationContext;
		private final BinaryMessenger binaryMessenger;

		public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
			this.applicationContext = applicationContext;
			this.binaryMessenger = binaryMessenger;
		}

		public Context getApplicationContext() {
			return applicationContext;
		}

		public BinaryMessenger getBinaryMessenger() {
			return binaryMessenger;
		}

		public FlutterAssets getFlutterAssets() {
			return assetFileName -> "flutter_assets/" + assetFileName;
		}
	}

	interface FlutterAssets {
		String getAssetFilePathByName(String assetFileName);
	}
}
