package com.nd.hy.android.hermes.assist.base;

public interface LoadCallback<T> {

    public void onLoadStart();

    public void setPresenter(T presenter);

    public void onError(String msg);

    public void onFinish();

    public void onCancel();

    public void onRetry();
}
