// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackState, under the
// letters BelroTraPlugin calls: b availableVersionTag, d bytesDownloaded, e errorCode,
// f installedVersionTag, g name, h status, i totalBytesToDownload, j transferProgressPercentage.
// Made by FolderAssetPackManager from its folders.
package com.google.android.play.core.assetpacks;

public class AssetPackState {

    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final int transferProgressPercentage;
    private final String versionTag;

    public AssetPackState(String name, int status, int errorCode, long bytesDownloaded,
                          long totalBytesToDownload, int transferProgressPercentage, String versionTag) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.transferProgressPercentage = transferProgressPercentage;
        this.versionTag = versionTag;
    }

    /** availableVersionTag */
    public String b() {
        return versionTag;
    }

    /** bytesDownloaded */
    public long d() {
        return bytesDownloaded;
    }

    /** errorCode */
    public int e() {
        return errorCode;
    }

    /** installedVersionTag: the same tag once the pack is installed, else "" */
    public String f() {
        return status == com.google.android.play.core.assetpacks.model.AssetPackStatus.COMPLETED ? versionTag : "";
    }

    /** name */
    public String g() {
        return name;
    }

    /** status */
    public int h() {
        return status;
    }

    /** totalBytesToDownload */
    public long i() {
        return totalBytesToDownload;
    }

    /** transferProgressPercentage */
    public int j() {
        return transferProgressPercentage;
    }

    @Override
    public String toString() {
        return "AssetPackState{name=" + name + ", status=" + status + ", errorCode=" + errorCode
                + ", bytesDownloaded=" + bytesDownloaded + ", totalBytesToDownload=" + totalBytesToDownload
                + ", transferProgressPercentage=" + transferProgressPercentage + "}";
    }
}
