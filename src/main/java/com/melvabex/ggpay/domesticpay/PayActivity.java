/*
 * Runs one payment flow behind a progress dialog the user cannot cancel, chosen by the "action"
 * extra. One path launches payment with order info already made. Another verifies an existing
 * order. The default path creates an order on the server in a background loader, then either
 * returns at once (action_create_orderinfo) or launches payment with the server's response.
 * Payment outcomes come back through PayResultDispatcher to payResultListener. Success starts
 * order verification, which ends the activity with payPayResultCode 0 or -5. Failure ends it with
 * the dispatched code.
 */
package com.melvabex.ggpay.domesticpay;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.CallerInfo;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.LogUtil;
import com.ixtatec.assistant.PayConfig;
import com.ixtatec.assistant.PayLauncher;
import com.ixtatec.assistant.Tracker;
import com.melvabex.ggpay.bean.VerifyOrderBean;
import com.melvabex.ggpay.domesticpay.res.PayStrings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

	private Bundle intentExtras;
	private String action;
	private ProgressDialog progressDialog;

	/**
	 * Failures to start the payment UI are caught here, shown as a toast and dispatched as -2.
	 * This activity's own listener then treats -2 as a failure and finishes with that code.
	 */
	private void launchPay(Activity activity, String orderInfo, String platform) {
		try {
			PayLauncher.launch(activity, platform, orderInfo, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, PayStrings.payErrorMessage, Toast.LENGTH_LONG).show();
			PayResultDispatcher.dispatchResult(-2);
		}
	}

	@Override
	public void finish() {
		// Every exit path runs through here, so the dialog is always closed before the window goes
		// away.
		progressDialog.dismiss();
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog stays up until a callback dismisses it or the activity finishes.
		setFinishOnTouchOutside(false);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// Registered before any path below can dispatch, because launchPay may dispatch -2
		// synchronously during onCreate.
		PayResultDispatcher.addListener(payResultListener);

		intentExtras = getIntent().getExtras();
		// The launching intent must carry extras; action picks one of the three branches below.
		action = intentExtras.getString("action");
		
		String callInfo = intentExtras.getString("callInfo");
		String deviceInfo = intentExtras.getString("deviceInfo");

		// CallerInfo is updated only when both JSON strings are present; malformed JSON is logged
		// and otherwise ignored.
		if (!TextUtils.isEmpty(callInfo) && !TextUtils.isEmpty(deviceInfo)) {
			try {
				CallerInfo.update(PayConfig.getSettings(false), new JSONObject(callInfo), new JSONObject(deviceInfo));
			} catch (JSONException e) {
				LogUtil.d("caller and device %s ", e.getMessage());
			}
		}

 		Tracker.init(this,
                intentExtras.getString("channel"),
                intentExtras.getString("trackerId"));

		// Here payOrderInfo goes straight to the launcher and no loader runs, so the dialog is
		// dismissed right after the launch and the outcome arrives later through
		// payResultListener.
		if (TextUtils.equals("action_pay_with_params", action)) {
			try {

				launchPay(this, intentExtras.getString("payOrderInfo"), intentExtras.getString("platform"));
				progressDialog.dismiss();

			} catch (Exception e) {
				Toast.makeText(this, PayStrings.payErrorMessage, Toast.LENGTH_LONG).show();
				LogUtil.d("<paramsJson> %s ", e.getMessage());
				PayResultDispatcher.dispatchResult(-1);
			}
		} else if (TextUtils.equals("action_verify_orderinfo", action)) {
			String orderId = intentExtras.getString("orderId");
			// Stored in PayConfig because the verify callbacks and payResultListener read
			// PayConfig.orderId, not the extras.
			PayConfig.setOrderId(orderId);
			Bundle verifyOrderBundle = new Bundle();
			verifyOrderBundle.putString("orderId", orderId);
			// The id comes from the callbacks object's hashCode, so each callbacks object gets its
			// own loader, and restarting replaces any earlier loader with that id.
			getLoaderManager().restartLoader(verifyOrderCallbacks.hashCode(), verifyOrderBundle, verifyOrderCallbacks);
		} else {
			// Default branch, which also serves action_create_orderinfo. chargeType is fixed at 1,
			// proxyPkgName is this app's package, and a missing amount becomes 0.0.
			JSONObject params = new JSONObject();
			try {
				params.put("amount", intentExtras.getDouble("amount"));
				params.put("body", intentExtras.getString("body"));
				params.put("detail", intentExtras.getString("detail"));
				params.put("outOrderId", intentExtras.getString("outOrderId"));
				params.put("platform", intentExtras.getString("platform"));
				params.put("commodityId", intentExtras.getString("commodityId"));
				params.put("chargeType", 1);
				params.put("proxyPkgName", getPackageName());
			} catch (JSONException e) {
				// ignore
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("commodityId", intentExtras.getString("commodityId"));
			map.put("platform", intentExtras.getString("platform"));
			Tracker.onEvent("action_create_order", map);
			
			Bundle bundle = new Bundle();
			bundle.putString("params", params.toString());
			// The request JSON travels to the loader as a string in the loader args.
			getLoaderManager().restartLoader(createOrderCallbacks.hashCode(), bundle, createOrderCallbacks);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener keeps the static list from holding a destroyed activity and from
		// calling into it later.
		PayResultDispatcher.removeListener(payResultListener);
	}

	private final LoaderManager.LoaderCallbacks<String> createOrderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

		// A null or non-JSON result throws while parsing and is handled in the catch exactly like
		// a non-zero rc.
		public void onCreateOrderFinished(Loader<String> loader, String result) {
			progressDialog.dismiss();
			HashMap<String, String> map = new HashMap<>();
			map.put("commodityId", intentExtras.getString("commodityId"));
			try {
				JSONObject resultObject = new JSONObject(result);
				// optInt returns 0 when "rc" is absent, so {} counts as success. {"rc":0}
				// succeeds, while {"rc":1} dispatches -3.
				if (resultObject.optInt("rc") == 0) {
					
					Tracker.onEvent("action_create_order_success", map);

					// action_create_orderinfo only creates the order and returns. Any other action
					// hands the whole server response to launchPay as the order info.
					if (TextUtils.equals("action_create_orderinfo", action)) {
						setResult(RESULT_OK);
						finish();
					} else {
						launchPay(PayActivity.this, result, intentExtras.getString("platform"));
					}
				} else {
					// Listeners receive -3, and payResultListener, seeing a non-zero code,
					// finishes with it as the result.
					PayResultDispatcher.dispatchResult(-3);
					Tracker.onEvent("action_create_order_fail", map);
				}
			} catch (Exception e) {
				PayResultDispatcher.dispatchResult(-3);
				Tracker.onEvent("action_create_order_fail", map);
			}

		}

		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			progressDialog.setMessage(getString(PayStrings.createOrderMessage));
			return new CreateOrderLoader(PayActivity.this, args.getString("params"));
		}

		@Override
		public void onLoadFinished(Loader<String> loader, String result) {
			onCreateOrderFinished(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<String> loader) {

		}
	};

	/**
	 * Starts loading from its constructor via forceLoad. It returns the raw server response, or
	 * null if parsing the params or posting throws.
	 */
	public static final class CreateOrderLoader extends AsyncTaskLoader<String> {

		private String params;

		public CreateOrderLoader(Context context, String params) {
			super(context);
			this.params = params;
			forceLoad();
		}

		public String createOrder() {
			String result = null;
			try {
				JSONObject request = new JSONObject(params);
				result = ApiClient.post("/box/charge/create_order",
						request.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public String loadInBackground() {
			return createOrder();
		}

	}

	/**
	 * 订单校验回调
	 */
	private final LoaderManager.LoaderCallbacks<VerifyOrderBean> verifyOrderCallbacks = new LoaderManager.LoaderCallbacks<VerifyOrderBean>() {

		@Override
		public Loader<VerifyOrderBean> onCreateLoader(int id, Bundle bundle) {
			progressDialog.setMessage(getString(PayStrings.verifyOrderMessage));
			// Shown again because the pay-with-params branch dismissed the dialog before the
			// payment result arrived.
			progressDialog.show();
			return new VerifyOrderLoader(PayActivity.this, bundle.getString("orderId"));
		}

		@Override
		public void onLoadFinished(Loader<VerifyOrderBean> loader, VerifyOrderBean data) {
			onVerifyOrderFinished(loader, data);
		}

		// Always sets RESULT_OK, so the caller must read payPayResultCode in the extras: 0 when
		// the server's rc is 0, otherwise -5.
		public void onVerifyOrderFinished(Loader<VerifyOrderBean> loader, VerifyOrderBean orderInfo) {
			progressDialog.dismiss();
			Intent intent = new Intent();
			Bundle extrasInfo = new Bundle();
			extrasInfo.putString("orderId", PayConfig.orderId);
			// A null bean, such as from a failed request or an unparsable reply, is treated as a
			// verification failure.
			if (orderInfo != null && orderInfo.getRc() == 0) {
				HashMap<String, String> map = new HashMap<>();
				map.put("orderId", PayConfig.orderId);
				Tracker.onEvent("action_order_verify_success", map);
				extrasInfo.putInt("payPayResultCode", 0);
			} else {
				HashMap<String, String> map = new HashMap<>();
				map.put("orderId", PayConfig.orderId);
				Tracker.onEvent("action_order_verify_fail", map);
				extrasInfo.putInt("payPayResultCode", -5);
			}
			intent.putExtras(extrasInfo);
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void onLoaderReset(Loader<VerifyOrderBean> loader) {

		}
	};

	/**
	 * Builds its request body once in the constructor and starts loading straight away.
	 */
	private static final class VerifyOrderLoader extends AsyncTaskLoader<VerifyOrderBean> {

		private String requestJson;

		public VerifyOrderLoader(Context context, String orderId) {
			super(context);
			JSONObject json = new JSONObject();
			try {
				json.put("orderId", orderId);
			} catch (JSONException e) {
				LogUtil.d("<VerifyOrder> %s ", e.getMessage());
			}
			requestJson = json.toString();
			forceLoad();
		}

		public VerifyOrderBean verifyOrder() {
			String responseJson = ApiClient.post("/box/charge/verify", requestJson);
			LogUtil.d("<VerifyOrder> result %s ", responseJson);
			return JsonUtils.fromJson(responseJson, VerifyOrderBean.class);
		}

		@Override
		public VerifyOrderBean loadInBackground() {
			return verifyOrder();
		}
	}

	private PayResultDispatcher.PayResultListener payResultListener = new PayResultDispatcher.PayResultListener() {

		@Override
		public void onPayResult(Bundle extras) {
			// A bundle with no code defaults to -1 and takes the failure branch.
			if (extras.getInt("payPayResultCode", -1) == 0) {
				
				HashMap<String, String> map = new HashMap<>();
				map.put("orderId", PayConfig.orderId);
				Tracker.onEvent("ACTION_CLIENT_PAY_SUCCESS", map);
				
				// dispatchResult runs on whatever thread calls it, so the loader restart is posted
				// to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("orderId", PayConfig.orderId);
						getLoaderManager().restartLoader(verifyOrderCallbacks.hashCode(), bundle, verifyOrderCallbacks);
					}
				});
			} else {
				
				HashMap<String, String> map = new HashMap<>();
				map.put("orderId", PayConfig.orderId);
				Tracker.onEvent("ACTION_CLIENT_PAY_FAIL", map);
				
				Intent intent = new Intent();
				// The dispatched extras, for example payPayResultCode -3, are returned to the
				// caller unchanged.
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	};

}
