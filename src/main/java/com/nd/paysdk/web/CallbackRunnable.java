/*
 * Builds a JavaScript URL calling ndwebpay.payCallback with the channel, state, code and message.
 * It logs that URL through the owning script's debug log and loads it into the script's WebView.
 */
package com.nd.paysdk.web;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.util.Locale;

final class CallbackRunnable implements Runnable {
	final ScriptCallback owner;
	final ChargeInfo info;
	final PayState state;
	final int code;
	final String message;

	CallbackRunnable(ScriptCallback owner, ChargeInfo info, PayState state, int code, String message) {
		this.owner = owner;
		this.info = info;
		this.state = state;
		this.code = code;
		this.message = message;
	}

	@Override
	public final void run() {

		// A null charge info passes an empty channel.
		String channel = info != null ? info.getChannel() : "";
		String script = String.format(Locale.US, "javascript:ndwebpay.payCallback('%s','%s',%d,'%s')",
				channel, state.toString(), code, message);
		owner.script.debugLog(script);
		this.owner.script.webView.loadUrl(script);
	}
}
