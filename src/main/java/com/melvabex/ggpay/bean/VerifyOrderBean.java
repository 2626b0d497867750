/*
 * Gson fills rc from the verify answer by field name.
 */
package com.melvabex.ggpay.bean;

/**
 * The server's answer to /box/charge/verify; rc 0 is a verified order.
 */
public class VerifyOrderBean {

    private int rc;

    public int getRc() {
        return rc;
    }
}
