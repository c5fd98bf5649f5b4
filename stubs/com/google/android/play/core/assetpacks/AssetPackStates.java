// Stand-in for Play asset delivery's AssetPackStates: the states of the packs asked about.
package com.google.android.play.core.assetpacks;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.Map;

public class AssetPackStates {

    private final Map<String, AssetPackState> packStates;

    public AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    /** packStates: pack name to its state */
    public Map<String, AssetPackState> c() {
        return packStates;
    }

    @Override
    public String toString() {
        return "AssetPackStates" + packStates.values();
    }
}
