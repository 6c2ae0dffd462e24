/*
 * Checked login failure that carries a numeric result code, a detail text and a separate message,
 * and can also carry a picture verify-code result. ResultCode.checkValid builds one from its own
 * code and texts.
 */
package com.nd.hy.android.auth.exception;

import com.nd.hy.android.auth.module.PicVerifyCodeResult;

public class AuthLoginException extends AucException {

    private int code;
    /**
     * This field shadows Throwable's message. The detail passed to super stays only in Throwable's
     * own copy.
     */
    private String message;
    private String detail;

    /**
     * Leaves code at 0 and every text field and picVerifyCodeResult at null.
     */
    public AuthLoginException() {
    }

    public AuthLoginException(int code, String detail, String message) {
        super(detail);
        this.code = code;
        this.detail = detail;
        this.message = message;
    }

    public AuthLoginException(int code, String detail, String message, PicVerifyCodeResult picVerifyCodeResult) {
        super(detail);
        this.code = code;
        this.detail = detail;
        this.message = message;
        this.picVerifyCodeResult = picVerifyCodeResult;
    }

    private PicVerifyCodeResult picVerifyCodeResult;

    public AuthLoginException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthLoginException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the field, not Throwable's stored text. An instance built from (code, detail,
     * message) reports message, and one built through the (message, cause) or (cause) constructors
     * reports null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public PicVerifyCodeResult getPicVerifyCodeResult() {
        return picVerifyCodeResult;
    }
}
