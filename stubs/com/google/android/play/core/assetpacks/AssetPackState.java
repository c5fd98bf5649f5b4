// Stand-in for Play asset delivery's com.google.android.play.core.assetpacks.AssetPackState, with the
// members BelroTraPlugin calls. A plain class here (an abstract one there), made by FolderAssetPackManager
// from its folders.
package com.google.android.play.core.assetpacks;

/**
 * Holds one pack's state as values fixed by the constructor, which the getters return unchanged;
 * installedVersionTag alone is derived, from the status, and toString leaves out the version tag.
 */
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

    public String availableVersionTag() {
        return versionTag;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public int errorCode() {
        return errorCode;
    }

    /** The same tag once the pack is installed, else "" */
    public String installedVersionTag() {
        return status == com.google.android.play.core.assetpacks.model.AssetPackStatus.COMPLETED ? versionTag : "";
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public int transferProgressPercentage() {
        return transferProgressPercentage;
    }

    @Override
    public String toString() {
        return "AssetPackState{name=" + name + ", status=" + status + ", errorCode=" + errorCode
                + ", bytesDownloaded=" + bytesDownloaded + ", totalBytesToDownload=" + totalBytesToDownload
                + ", transferProgressPercentage=" + transferProgressPercentage + "}";
    }
}
