/*
 * Checks each PayActivity action against the stub server and the stub QQ wallet. A plain pay
 * creates an order on the server and asks the wallet to pay it. The wallet's answer intent
 * resolves to QQPayCallbackActivity, which the test starts by hand. PayActivity then finishes with
 * a code in payPayResultCode: 0 paid or verified, -1 unpaid, -2 unknown platform, -3 no amount or
 * no server, -5 unknown order. The 99 in payResult only marks a missing extra.
 */
package com.melvabex.ggpay.domesticpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.ServerTestCase;
import com.melvabex.ggpay.activity.QQPayCallbackActivity;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Both are static and outlive a test, so they are reset here: the wallet answers unpaid
        // again and leftover result listeners are dropped.
        OpenApiFactory.answerPaid(false);
        PayResultDispatcher.listeners.clear();
    }

    /**
     * callInfo and deviceInfo are JSON strings that reach the server as nested objects; the tests
     * pass a null action for a plain pay, and amount 0 where no valid amount is needed.
     */
    private Intent payIntent(String action, String platform, double amount) {
        return new Intent(app, PayActivity.class)
                .putExtra("action", action)
                .putExtra("amount", amount)
                .putExtra("body", "60 gems")
                .putExtra("commodityId", "gems60")
                .putExtra("outOrderId", "game-17")
                .putExtra("platform", platform)
                .putExtra("callInfo", "{\"gamePkg\":\"com.game.one\"}")
                .putExtra("deviceInfo", "{\"imei\":\"0042\"}")
                .putExtra("channel", "store")
                .putExtra("trackerId", "t-9");
    }

    /** Waits for the QQ wallet's answer and hands it to the callback activity as the system would. */
    private Intent walletAnswer() throws Exception {
        // The array cell keeps the intent the lambda took, because getNextStartedActivity removes
        // it from Robolectric's queue.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Checks that the answer's callback scheme resolves to QQPayCallbackActivity, then starts
        // that activity with the intent, since Robolectric does not launch started activities
        // itself.
        ResolveInfo target = app.getPackageManager().resolveActivity(started[0], 0);
        assertEquals(QQPayCallbackActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(QQPayCallbackActivity.class, started[0]).setup();
        return started[0];
    }

    private static int payResult(Activity activity) {
        assertTrue(activity.isFinishing());
        // Fails unless the activity is finishing.
        return shadowOf(activity).getResultIntent().getIntExtra("payPayResultCode", 99);
    }

    @Test
    public void unpaidAnswerEndsWithPayFailure() throws Exception {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, payIntent(null, "qq", 6)).setup().get();
        Intent answer = walletAnswer();

        // The wallet echoes the order id back as serialNumber, so the test can read what
        // PayActivity sent to the server for that order.
        String orderId = answer.getData().getQueryParameter("serialNumber");
        JSONObject order = new JSONObject(server.order(orderId).toString());
        assertEquals("com.game.one", order.getJSONObject("callInfo").getString("gamePkg"));
        assertEquals("0042", order.getJSONObject("deviceInfo").getString("imei"));
        assertEquals("gems60", order.getString("commodityId"));
        // The wallet answers unpaid by default, which ends in -1 and a tracker log that carries
        // the channel and trackerId.
        assertEquals(-1, payResult(activity));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(
                log -> log.msg.contains("store") && log.msg.contains("t-9") && log.msg.contains("ACTION_CLIENT_PAY_FAIL")));
    }

    @Test
    public void paidAnswerIsVerified() throws Exception {
        // A paid answer does not finish the activity at once, so the test waits for it and then
        // expects 0.
        OpenApiFactory.answerPaid(true);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, payIntent(null, "qq", 6)).setup().get();
        walletAnswer();
        waitFor(activity::isFinishing);
        assertEquals(0, payResult(activity));
    }

    @Test
    public void verifyActionKnowsOnlyMadeOrders() throws Exception {
        // Creates an order straight through ApiClient, so only that id is known to the server.
        String made = new JSONObject(ApiClient.post("/box/charge/create_order", "{\"amount\":1}"))
                .getJSONObject("data").getString("orderId");
        for (String orderId : new String[]{made, "forged"}) {
            Intent intent = payIntent("action_verify_orderinfo", "qq", 0).putExtra("orderId", orderId);
            PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
            waitFor(activity::isFinishing);
            // == compares references and holds only for the made string in this loop. The known id
            // gives 0 and the forged one gives -5, and either id is echoed back in the result.
            assertEquals(orderId == made ? 0 : -5, payResult(activity));
            assertEquals(orderId, shadowOf(activity).getResultIntent().getStringExtra("orderId"));
        }
    }

    @Test
    public void payWithParamsAsksTheWalletForTheGivenOrder() throws Exception {
        Intent intent = payIntent("action_pay_with_params", "qq", 0)
                .putExtra("payOrderInfo", "{\"rc\":0,\"data\":{\"orderId\":\"given7\",\"tokenId\":\"tk\"}}");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("given7", walletAnswer().getData().getQueryParameter("serialNumber"));
        assertEquals(-1, payResult(activity));
    }

    @Test
    public void createOrderEndsWithResultOk() throws Exception {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class,
                payIntent("action_create_orderinfo", "qq", 6)).setup().get();
        waitFor(activity::isFinishing);
        // The create-only action ends with RESULT_OK and never opens the wallet.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failuresEndWithTheirCodes() throws Exception {
        // An unknown platform fails with -2 and shows a failure toast.
        PayActivity unknownPlatform = Robolectric.buildActivity(PayActivity.class, payIntent(null, "alipay", 6)).setup().get();
        waitFor(unknownPlatform::isFinishing);
        assertEquals(-2, payResult(unknownPlatform));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Zero amount ends with -3, the same code as an unreachable server; a result intent is
        // still set in that case.
        PayActivity noAmount = Robolectric.buildActivity(PayActivity.class, payIntent(null, "qq", 0)).setup().get();
        waitFor(noAmount::isFinishing);
        assertEquals(-3, payResult(noAmount));

        server.stop();
        PayActivity noServer = Robolectric.buildActivity(PayActivity.class, payIntent(null, "qq", 6)).setup().get();
        waitFor(noServer::isFinishing);
        assertEquals(-3, payResult(noServer));
        assertNotNull(shadowOf(noServer).getResultIntent());
    }
}
