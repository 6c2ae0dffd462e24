package com.nd.hy.android.auth.module;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.auth.exception.AuthLoginException;
import com.nd.hy.android.auth.model.ResultCode;

/**
 * Envelope of every auth server answer: Code 0 is success, any other code is an error that
 * checkResultCode turns into AuthLoginException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResultEntry<T> {

    @JsonProperty("Code")
    private int code;

    @JsonProperty("Message")
    private String message;

    @JsonProperty("Data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Known codes give their local text as detail; those that come with a picture verify code pass
     * the session and image the server sent along.
     */
    public void checkResultCode() throws AuthLoginException {
        if (code == 0) {
            return;
        }
        ResultCode resultCode = ResultCode.valueOf(code);
        String detail = resultCode != null ? resultCode.getMessage() : message;
        PicVerifyCodeResult picVerifyCodeResult = null;
        if (resultCode != null && resultCode.getPicVerifyCodeResult() != null) {
            picVerifyCodeResult = data instanceof PicVerifyCodeResult
                    ? (PicVerifyCodeResult) data : resultCode.getPicVerifyCodeResult();
        }
        throw new AuthLoginException(code, detail, message, picVerifyCodeResult);
    }
}
