package com.ixtatec.assistant;

import com.google.gson.Gson;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

public final class ih {

    /** The download info as the JSON that DownloadButton keeps. */
    public static String a(ResourceDownloadInfo info) {
        return new Gson().toJson(info);
    }
}
