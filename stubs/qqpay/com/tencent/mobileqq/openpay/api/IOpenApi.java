// Stand-in for the QQ wallet SDK (a billing service, not rebuilt here): the members this app calls.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    /** Asks the wallet to pay; its answer comes back as an intent to the callback scheme. */
    boolean execApi(PayApi api);

    /** Turns the wallet's answer intent into a response for the listener; false if it is none. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
