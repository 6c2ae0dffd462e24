/*
 * Payment callback for the web bridge. Each completion is wrapped in a CallbackRunnable and posted
 * to the owning script's main-thread handler.
 */
package com.nd.paysdk.web;

import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

final class ScriptCallback implements PayCallBack {
	final PayJavaScript script;

	ScriptCallback(PayJavaScript script) {
		this.script = script;
	}

	@Override
	public final void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String errorMsg) {
		script.uiHandler.post(new CallbackRunnable(this, chargeInfo, payState, errorCode, errorMsg));
	}
}
