package app.assets;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Where SoundPlayer finds packed assets: the context whose AssetManager opens them, and how an
 * asset's name becomes its path inside the APK.
 */
public interface AssetSource {
	PathResolver getPathResolver();

	Context getContext();

	interface PathResolver {
		String resolve(String assetName);
	}

	/** The Flutter app's assets, as the plug-in's binding finds them. */
	static AssetSource of(FlutterPlugin.FlutterPluginBinding binding) {
		return new AssetSource() {
			@Override
			public PathResolver getPathResolver() {
				return binding.getFlutterAssets()::getAssetFilePathByName;
			}

			@Override
			public Context getContext() {
				return binding.getApplicationContext();
			}
		};
	}
}
