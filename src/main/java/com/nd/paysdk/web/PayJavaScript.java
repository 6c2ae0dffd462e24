/*
 * Abstract WebView bridge for payments. The page calls callPay with Base64 charge data, which is
 * decoded as UTF-8, verified against the subclass's sign key and then passed to Pay.doPay. Every
 * outcome, including early rejections, reaches the page through one ScriptCallback. That callback
 * posts each result to the main thread. Subclasses supply getSignKey and may turn on debug
 * logging.
 */
package com.nd.paysdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nd.paysdk.Pay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.sign.SignVerifier;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.support.RemoteLog;

/**
 * 网页支付交互类
 */
public abstract class PayJavaScript implements IJavaScript {

	public static final String JS_INTERFACE_OBJECT = "";

	/**
	 * Bound to the main looper so ScriptCallback's posted results touch the WebView on the UI
	 * thread.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper());
	WebView webView;
	private Context context;

	private boolean showDebugLog = false;

	public PayJavaScript(WebView webView) {
		this.webView = webView;

		context = webView.getContext();
	}

	/**
	 * 设置是否需要输出debug信息，注意，输出debug信息，会增加signkey在log里被发现的可能性，
	 * 因此建议在debug包里设置为true，在release包里该值默认值即可
	 */
	protected void setShowDebugLog(  boolean showDebugLog){
		this.showDebugLog = showDebugLog;
	}


	/**
	 * 输出debug信息
     */
	final void debugLog(String msg){

		if(showDebugLog) {
			RemoteLog.logDebug(msg);
		}
	}

	private PayCallBack payCallback = new ScriptCallback(this);

	@JavascriptInterface
	public void callPay( String chargeData ) {
		debugLog( "callPay->chargeData:" + chargeData );

		if ( TextUtils.isEmpty( chargeData) ){
			payCallback.onComplete( null, PayState.Fail, -1, "\u652f\u4ed8\u51ed\u8bc1\u4e3a\u7a7a" );
			return ;
		}

		try {
			// Base64.decode throws IllegalArgumentException on malformed input; the catch below
			// turns that into a Fail result.
			byte[] chargeDataBase64 = Base64.decode( chargeData, Base64.DEFAULT);
			String chargeDataOrigin = new String( chargeDataBase64, "utf-8" );

			debugLog( "callPay->chargeDataOrigin:" + chargeDataOrigin );

			//签名验证
			if ( ! checkSign( chargeDataOrigin) ){
				payCallback.onComplete( null, PayState.Fail, -1, "" );
				return ;
			}
			Pay.doPay( context, chargeDataOrigin, payCallback);
		} catch (Exception e) {
			payCallback.onComplete( null, PayState.Fail, -1, "" );
			e.printStackTrace();
			return;
		}
	}


	private boolean checkSign( String chargeDataOrigin ){
		return SignVerifier.getInstance().verify(chargeDataOrigin, getSignKey(),showDebugLog);
	}


	protected abstract String getSignKey();

	@JavascriptInterface
	public String getSdkVersion() {
		return Pay.getSdkVersion();
	}

}
