package com.ixtatec.assistant;

public final class ii {

    public static void c(String message) {
        LogUtil.d("%s", message);
    }
}
