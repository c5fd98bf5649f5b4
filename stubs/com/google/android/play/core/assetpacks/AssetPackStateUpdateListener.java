// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackStateUpdateListener:
// told each AssetPackState, on the main thread.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.listener.StateUpdatedListener;

public interface AssetPackStateUpdateListener extends StateUpdatedListener<AssetPackState> {
}
