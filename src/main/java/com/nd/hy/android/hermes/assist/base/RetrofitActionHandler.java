/*
 * Exception policy for the framework's actions. It never asks for an exception to be ignored: it
 * returns false or throws. A RetrofitError is converted into a BizException, or into whatever
 * ErrorEntry.throwExceptionIfError throws for a parsed error body.
 */
package com.nd.hy.android.hermes.assist.base;

import com.nd.hy.android.hermes.frame.action.ExceptionHandler;
import com.nd.hy.android.hermes.frame.exception.HermesException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetrofitActionHandler implements ExceptionHandler {

    @Override
    public boolean shouldIgnore(Exception ex) throws HermesException {
        if (ex instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) ex;
            return checkRetrofitError(retrofitError);
        }
        return false;
    }

    private boolean checkRetrofitError(RetrofitError retrofitError) throws HermesException {
        Response response = retrofitError.getResponse();
        // No response at all, as after a connection failure, gives a BizException with Retrofit's
        // message.
        if (response == null) {
            throw new BizException(retrofitError.getMessage());
        }
        ErrorEntry errorEntry = null;
        if (retrofitError.getKind() == RetrofitError.Kind.CONVERSION) {
            try {
                // A 200 with an empty body that failed conversion gets a synthetic ErrorEntry with
                // code "200" instead of a parsed one.
                if (response != null && response.getStatus() == 200 && response.getBody() == null) {
                    errorEntry = new ErrorEntry();
                    errorEntry.setCode(String.valueOf(200));
                } else {
                    // If getBodyAs returns null, setUrl throws a NullPointerException. The catch
                    // below turns that, like any parse failure, into the "data parse failed"
                    // BizException.
                    errorEntry = (ErrorEntry) retrofitError.getBodyAs(ErrorEntry.class);
                    errorEntry.setUrl(retrofitError.getUrl());
                }
            } catch (Exception e) {
                throw new BizException("数据解析失败");
            }
        } else if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
            throw new BizException(retrofitError.getMessage());
        } else if (retrofitError.getKind() == RetrofitError.Kind.HTTP) {
            try {
                errorEntry = (ErrorEntry) retrofitError.getBodyAs(ErrorEntry.class);
                errorEntry.setUrl(retrofitError.getUrl());
            } catch (Exception e) {
                // On an HTTP error with an unreadable body, Retrofit's own message is used.
                throw new BizException(retrofitError.getMessage());
            }
        }
        // Null for the UNEXPECTED kind, which then falls through to return false.
        if (errorEntry != null) {
            errorEntry.throwExceptionIfError();
        }
        return false;
    }
}
