/*
 * Runs two examples under Robolectric. The first opens the start screen and prints which panel it
 * shows and the first game card. The second opens the pay screen with extras taken from system
 * properties, plays the wallet's answer back if the wallet was opened, and prints the activity's
 * result.
 */
package com.ixtatec.assistant;

import static com.ixtatec.assistant.ServerTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.laucher.LauncherActivity;
import com.melvabex.ggpay.activity.QQPayCallbackActivity;
import com.melvabex.ggpay.domesticpay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, not run by the test command: opens the app under Robolectric against the
 * stub server at the app's server_url setting, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Used to build intents and to read which activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startScreen() throws Exception {
        // setup runs create, start and resume, so the launcher's background fetch has already
        // begun.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.txtId_ad_name);
        // The name stays empty until the server's answer is shown, so a non-empty name marks the
        // card as loaded.
        waitFor(() -> name.length() > 0);
        TextView download = activity.findViewById(R.id.txtId_ad_download);
        // A visible player layout means the tutorial panel is up; otherwise the games panel is
        // shown.
        boolean tutorial = activity.findViewById(R.id.layId_video_player).getVisibility() == View.VISIBLE;
        System.out.println("panel: " + (tutorial ? "tutorial" : "games"));
        // A disabled download button adds ", disabled" inside the brackets after its text.
        System.out.println("card: " + name.getText() + " [" + download.getText() + (download.isEnabled() ? "]" : ", disabled]"));
    }

    /** Extras from -Dpay.NAME=VALUE; pay.amount is a number. */
    @Test
    public void pay() throws Exception {
        // amount goes in as a double, 0 when pay.amount is unset; -Dpay.amount=6 gives 6.0.
        Intent intent = new Intent(app, PayActivity.class)
                .putExtra("amount", Double.parseDouble(System.getProperty("pay.amount", "0")));
        for (String key : new String[]{"action", "body", "commodityId", "outOrderId", "platform", "payOrderInfo",
                "orderId", "callInfo", "deviceInfo", "channel", "trackerId"}) {
            // An unset property puts a null extra.
            intent.putExtra(key, System.getProperty("pay." + key));
        }
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The pay screen either finishes on its own or opens another activity, which is then read
        // as the wallet.
        waitFor(() -> activity.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity also takes the intent off the queue, unlike the peek above it.
        Intent wallet = shadowOf(app).getNextStartedActivity();
        if (wallet != null) {
            // The system hands the wallet's answer to the callback activity.
            System.out.println("QQ wallet answered: " + wallet.getData());
            Robolectric.buildActivity(QQPayCallbackActivity.class, wallet).setup();
            waitFor(activity::isFinishing);
        }
        Intent result = shadowOf(activity).getResultIntent();
        // Any result code but RESULT_OK prints none. Whenever a result intent was set, its
        // payPayResultCode (0 when absent) and orderId follow.
        System.out.println("result: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "none")
                + (result == null ? "" : " payPayResultCode=" + result.getIntExtra("payPayResultCode", 0)
                + " orderId=" + result.getStringExtra("orderId")));
    }
}
