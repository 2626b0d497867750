/*
 * Builds a ResourceDownloadInfo from a game's package, version, title, checksum and icon address,
 * passing each argument through in the same order.
 */
package com.ixtatec.assistant;

import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

public final class DownloadInfoFactory {

    public static ResourceDownloadInfo create(String packageName, int versionCode, String title,
                                            String versionName, String md5, String iconUrl) {
        return new ResourceDownloadInfo(packageName, versionCode, title, versionName, md5, iconUrl);
    }
}
