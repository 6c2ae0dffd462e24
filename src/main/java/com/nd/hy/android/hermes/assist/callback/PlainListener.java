package com.nd.hy.android.hermes.assist.callback;

/**
 * 简单的监听器，有的监听用不上监听的方法即为这种.
 */
public interface PlainListener {

}
