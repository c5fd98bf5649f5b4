package app.assets;

import android.content.Context;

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
}
