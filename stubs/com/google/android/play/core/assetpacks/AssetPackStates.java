// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackStates: the states of
// the packs asked about. A plain class here (an abstract one there), so FolderAssetPackManager can make it.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {

    private final Map<String, AssetPackState> packStates;

    public AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    /** Pack name to its state */
    public Map<String, AssetPackState> packStates() {
        return packStates;
    }

    @Override
    public String toString() {
        return "AssetPackStates" + packStates.values();
    }
}
