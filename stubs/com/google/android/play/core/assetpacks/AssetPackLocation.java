// Stand-in for Play asset delivery's AssetPackLocation: where an installed pack lies.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {

    /** The pack is stored as plain files (not inside the APK). */
    public static final int STORAGE_FILES = 0;

    private final String assetsPath;

    public AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    /** assetsPath */
    public String b() {
        return assetsPath;
    }

    /** packStorageMethod */
    public int c() {
        return STORAGE_FILES;
    }

    @Override
    public String toString() {
        return "AssetPackLocation{assetsPath=" + assetsPath + "}";
    }
}
