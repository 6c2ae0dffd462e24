/*
 * Retrofit ErrorHandler that turns every RetrofitError into a BizException. The message comes from
 * the server's error body when one can be parsed, and from Retrofit otherwise.
 */
package com.nd.hy.android.hermes.assist.base;

import android.util.Log;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class BizErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {

        switch (cause.getKind()) {
            case NETWORK:
                return new BizException(cause.getMessage());
            case CONVERSION:
            case HTTP:
                // Both kinds carry a response body. It is logged under the tag "result" and then
                // parsed as ErrorEntry. A RuntimeException from parsing, or a null result, leads
                // to the generic "parse error, retry" message.
                ErrorEntry errorEntry;
                try {
                    Object body = cause.getBody();
                    if (body != null) {
                        Log.d("result", body.toString());
                    }
                    errorEntry = (ErrorEntry) cause.getBodyAs(ErrorEntry.class);
                } catch (RuntimeException e) {
                    errorEntry = null;
                }
                if (errorEntry != null) {
                    return new BizException(errorEntry.getMessage());
                } else {
                    return new BizException("数据解析错误，请重试");
                }
            case UNEXPECTED:
                return new BizException(cause.getMessage());
        }
        // Covers any kind the switch does not match, so the method always returns a value.
        return new BizException(cause.getMessage());
    }
}
