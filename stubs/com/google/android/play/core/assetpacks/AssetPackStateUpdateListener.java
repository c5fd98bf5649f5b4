// Stand-in for Play asset delivery's AssetPackStateUpdateListener (package renamed to hc, as
// BelroTraPlugin imports it): told each com.google.android.play.core.assetpacks.AssetPackState, on the main thread.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(Object state);
}
