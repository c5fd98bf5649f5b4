// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackLocation: where an
// installed pack lies. A plain class here (an abstract one there), so FolderAssetPackManager can make it.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {

    /** The pack is stored as plain files (not inside the APK). */
    public static final int STORAGE_FILES = 0;

    private final String assetsPath;

    public AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }

    public int packStorageMethod() {
        return STORAGE_FILES;
    }

    @Override
    public String toString() {
        return "AssetPackLocation{assetsPath=" + assetsPath + "}";
    }
}
