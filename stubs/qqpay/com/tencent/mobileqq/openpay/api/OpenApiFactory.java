// Stand-in for the QQ wallet SDK (a billing service, not rebuilt here): the members this app calls.
// The wallet it stands in for answers unpaid; only a test's own call to answerPaid makes it answer paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {

    private static boolean paid;

    private OpenApiFactory() {
    }

    /** For tests only: whether the stand-in wallet answers paid. */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean execApi(PayApi api) {
                // Unlike the QQ wallet SDK, whose execApi passes the request on to the QQ app,
                // this stub answers at once by starting the callback-scheme intent itself, with
                // retCode 0 or -1 and the serial number, with no user step.
                Uri answer = Uri.parse(api.callbackScheme + "://pay").buildUpon()
                        .appendQueryParameter("retCode", paid ? "0" : "-1")
                        .appendQueryParameter("serialNumber", api.serialNumber)
                        .build();
                context.startActivity(new Intent(Intent.ACTION_VIEW, answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                Uri data = intent.getData();
                if (data == null || !("qwallet" + appId).equals(data.getScheme())) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = Integer.parseInt(data.getQueryParameter("retCode"));
                response.serialNumber = data.getQueryParameter("serialNumber");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
