/*
 * Retry rule for RxJava: call receives the attempt count and the error, logs the error's message,
 * and allows a retry only while the count is below maxRetries.
 */
package com.torsavio.smartbaseutils.net;

import android.util.Log;

import rx.functions.Func2;

public class RetryPredicate implements Func2 {

    private int maxRetries = 3;

    @Override
    public Object call(Object retry,Object throwable) {
        return shouldRetry((Integer) retry,(Throwable) throwable);
    }

    public RetryPredicate(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Boolean shouldRetry(Integer retry,Throwable throwable) {
        if(throwable!=null&&throwable.getMessage()!=null){
            Log.v("Retry",throwable.getMessage());
        }
            // With maxRetries 3, counts 1 and 2 return true and a count of 3 returns false.
            if(retry < maxRetries){
            return true;
        }else{
            return false;
        }

    }
}
