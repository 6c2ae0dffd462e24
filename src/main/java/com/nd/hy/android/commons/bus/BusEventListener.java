/*
 * Callback for EventBus2 listeners; param is null for events posted without data.
 */
package com.nd.hy.android.commons.bus;

/**
 * 总线事件监听
 */
public interface BusEventListener<T> {

    void onEvent(String eventType, T param);
}
