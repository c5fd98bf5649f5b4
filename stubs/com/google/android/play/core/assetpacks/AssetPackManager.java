// Stand-in for Play asset delivery's AssetPackManager, under the letters
// BelroTraPlugin calls. Implemented by FolderAssetPackManager.
package com.google.android.play.core.assetpacks;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {

    /** fetch: starts downloading the packs; their states go to the registered listeners. */
    Task<AssetPackStates> a(List<String> packNames);

    /** cancel: stops the packs' downloads. */
    AssetPackStates b(List<String> packNames);

    /** getPackStates */
    Task<AssetPackStates> c(List<String> packNames);

    /** getPackLocation: null when the pack is not installed. */
    AssetPackLocation d(String packName);

    /** unregisterListener */
    void e(AssetPackStateUpdateListener listener);

    /** registerListener */
    void f(AssetPackStateUpdateListener listener);

    /** removePack */
    Task<Void> g(String packName);
}
