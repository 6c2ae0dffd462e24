/*
 * Base dialog with the SDK's default style; back presses do not cancel it, so subclasses close it
 * by dismissing it explicitly.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.Dialog;
import android.content.Context;

import com.nd.paysdk.core.r.SdkR$styleable;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, SdkR$styleable.nd_pay_dialog_default);
        setCancelable(false);
    }
}
