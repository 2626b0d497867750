/*
 * Holds a game's package name, version code and name, title, MD5 checksum and icon address, all
 * set once in the constructor. It has no getters, so its fields are read only through Gson, which
 * writes each field under its own name.
 */
package com.melvabex.sdk.business.downloader.domestic;

/**
 * What the downloader keeps of a game to download.
 */
public class ResourceDownloadInfo {

    private final String packageName;
    private final int versionCode;
    private final String title;
    private final String versionName;
    private final String md5;
    private final String iconUrl;

    public ResourceDownloadInfo(String packageName, int versionCode, String title,
                                String versionName, String md5, String iconUrl) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.title = title;
        this.versionName = versionName;
        this.md5 = md5;
        this.iconUrl = iconUrl;
    }
}
