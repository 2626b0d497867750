/*
 * Receives the QQ payment SDK's reply, whether it arrives when the activity is created or is
 * delivered to an instance already running. A PayResponse becomes result code 0 on success or -1
 * otherwise, and a null response becomes -1. The code goes to every PayResultDispatcher listener,
 * and the activity then closes itself.
 */
package com.melvabex.ggpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatec.assistant.PayConfig;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.melvabex.ggpay.domesticpay.PayResultDispatcher;

public class QQPayCallbackActivity extends Activity implements IOpenApiListener{


    private IOpenApi openApi;

	private void finishSafely(){
		if(!isFinishing()){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // onNewIntent reuses this openApi, so it must be built here, keyed by PayConfig.qqAppId,
        // before any intent is handled.
        openApi = OpenApiFactory.getInstance(this, PayConfig.qqAppId);
        openApi.handleIntent(getIntent(),this);

	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this reply and not the first
        // one.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    /**
     * QQ 支付响应的回调函数，将支付结果分发给监听者
     */
    @Override
    public void onOpenResponse(BaseResponse response) {
    	if(response!=null){
    		// Any other non-null response type dispatches nothing, but the activity still finishes
    		// below.
    		if(response instanceof PayResponse){
    			PayResultDispatcher.dispatchResult(response.isSuccess()?0:-1);
    		}
    	} else {
    		PayResultDispatcher.dispatchResult(-1);
    	}
    	finishSafely();
	}
}
