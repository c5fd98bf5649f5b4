// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackManager, with the
// members BelroTraPlugin calls. Implemented by FolderAssetPackManager.
package com.google.android.play.core.assetpacks;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {

    /** Starts downloading the packs; their states go to the registered listeners. */
    Task<AssetPackStates> fetch(List<String> packNames);

    /** Stops the packs' downloads. */
    AssetPackStates cancel(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    /** null when the pack is not installed. */
    AssetPackLocation getPackLocation(String packName);

    void unregisterListener(AssetPackStateUpdateListener listener);

    void registerListener(AssetPackStateUpdateListener listener);

    Task<Void> removePack(String packName);
}
