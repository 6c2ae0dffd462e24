package com.nd.hy.android.hermes.assist.base;

public interface LoadCallback<T> {

    public void onStart();

    public void onSuccess2(T entry);

    public void onError(String msg);

    public void onFinish();

    public void onCancel();

    public void onRetry();
}
