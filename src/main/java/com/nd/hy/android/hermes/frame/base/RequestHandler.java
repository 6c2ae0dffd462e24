/*
 * Contract for work run off the main thread by RequestManager, which creates each implementation
 * reflectively through its no-argument constructor.
 */
package com.nd.hy.android.hermes.frame.base;

import android.content.Context;
import android.os.Bundle;

import com.nd.hy.android.hermes.frame.exception.HermesException;

/**
 * 请求处理器：在后台线程处理一个Request并返回结果数据
 */
public interface RequestHandler {

    Bundle handle(Context context, Request request) throws HermesException;
}
