/*
 * Holds the fields that Gson fills from the parse answer by name.
 */
package com.ixtatec.assistant;

/**
 * A resolved video: the server's answer to /box/video/parse.
 */
public class VideoParseResult {

    /**
     * Package-private so VideoParser reads rc and msg directly.
     */
    int rc;
    String url;
    String msg;

    /** The playable address. */
    public String getUrl() {
        return url;
    }
}
