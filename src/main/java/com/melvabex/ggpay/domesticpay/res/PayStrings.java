/*
 * Names the pay error, create-order and verify-order message strings as resource ids, for pay code
 * to look up.
 */
package com.melvabex.ggpay.domesticpay.res;

import com.ixtatec.assistant.sdk.R;

public final class PayStrings {

    public static final int payErrorMessage = R.string.pay_error_message;
    public static final int createOrderMessage = R.string.pay_create_order_message;
    public static final int verifyOrderMessage = R.string.pay_verify_order_message;

    private PayStrings() {
    }
}
