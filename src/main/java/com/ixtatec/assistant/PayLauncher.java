/*
 * Starts a QQ wallet payment for an order the server has already created. It reads the order and
 * token ids, records the order id, registers the result listener and hands a PayApi request to the
 * QQ open API.
 */
package com.ixtatec.assistant;

import android.app.Activity;

import com.melvabex.ggpay.domesticpay.PayResultDispatcher;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an order to the chosen pay platform; the platform's answer comes back through
 * PayResultDispatcher.
 */
public final class PayLauncher {

    public static final String PLATFORM_QQ = "qq";

    private PayLauncher() {
    }

    /**
     * orderInfo is create_order's answer: {"rc":0,"data":{"orderId":..,"tokenId":..}}. Throws for
     * a platform it doesn't know or an order it can't read.
     */
    public static void launch(Activity activity, String platform, String orderInfo,
                              PayResultDispatcher.PayResultListener listener) throws JSONException {
        // Only qq is accepted; any other platform, null included, throws before anything is
        // recorded.
        if (!PLATFORM_QQ.equals(platform)) {
            throw new IllegalArgumentException("unknown platform " + platform);
        }
        // A missing data object, orderId or tokenId throws JSONException to the caller.
        JSONObject order = new JSONObject(orderInfo).getJSONObject("data");
        PayConfig.setOrderId(order.getString("orderId"));
        // The listener is registered before the wallet opens, so it is in place when the answer
        // comes back.
        PayResultDispatcher.addListener(listener);

        PayApi api = new PayApi();
        api.appId = PayConfig.qqAppId;
        api.serialNumber = PayConfig.orderId;
        api.tokenId = order.getString("tokenId");
        // The scheme is qwallet followed by the app id: an app id of 123 gives qwallet123.
        api.callbackScheme = "qwallet" + PayConfig.qqAppId;
        IOpenApi openApi = OpenApiFactory.getInstance(activity, PayConfig.qqAppId);
        // execApi returns false when the request can't be handed over; by then the order id is
        // already set and the listener registered.
        if (!openApi.execApi(api)) {
            throw new IllegalStateException("QQ wallet refused the order");
        }
    }
}
