/*
 * Turns download info into JSON text with the shared Gson instance, writing each field under its
 * own name.
 */
package com.ixtatec.assistant;

import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

public final class DownloadInfoJson {

    /** The download info as the JSON that DownloadButton keeps. */
    public static String toJson(ResourceDownloadInfo info) {
        return JsonUtils.GSON.toJson(info);
    }
}
