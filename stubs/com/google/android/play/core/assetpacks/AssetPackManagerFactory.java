// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackManagerFactory,
// whose manager needs the Play store: gives the application's one FolderAssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {

    private static FolderAssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FolderAssetPackManager(app);
        }
        return instance;
    }
}
