/*
 * Broadcasts an integer payment result code to every registered listener through one static list
 * shared by the whole process. Listeners add themselves and later remove themselves, and payment
 * callbacks call dispatchResult to report outcomes.
 */
package com.melvabex.ggpay.domesticpay;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PayResultDispatcher {

	public interface PayResultListener {
		public void onPayResult(Bundle extrasInfo);
	}

	public static List<PayResultListener> listeners = new ArrayList<PayResultDispatcher.PayResultListener>();

	/**
	 * 0:成功
	 * -1:支付失败
	 * -2:调用支付页面失败
	 * -3:创建订单失败
	 * */
	public static void dispatchResult(int code) {
		for (PayResultListener payResultListener : listeners) {
			// Each listener gets its own new Bundle, so changes one listener makes never reach the
			// next.
			Bundle extrasInfo = new Bundle();
			extrasInfo.putInt("payPayResultCode", code);
			payResultListener.onPayResult(extrasInfo);
		}
	}

	public static void addListener(PayResultListener payResultListener) {
		// Null and already-registered listeners are ignored, so each listener receives a result
		// only once.
		if (payResultListener != null && !listeners.contains(payResultListener)) {
			listeners.add(payResultListener);
		}
	}

	public static void removeListener(PayResultListener payResultListener) {
		if (payResultListener != null && listeners.contains(payResultListener)) {
			listeners.remove(payResultListener);
		}
	}

}
