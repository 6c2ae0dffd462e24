/*
 * Base for a named data block: the name fixed at construction is the key ILoaderBridge stores it
 * under, and subclasses return a non-null JSONObject for each key.
 */
package com.nd.apm.bridge;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * APM库当中所有需要进行共享数据得信息的抽象类
 * <p>
 * ApmLoader中需要自己去定义需要进行的共享。
 */
@Keep
public abstract class ILoaderShareBlock {
    private String blockName;

    public ILoaderShareBlock(String name) {
        this.blockName = name;
    }

    /**
     * 返回自身的名称
     */
    public String getName() {
        return blockName;
    }

    /**
     * 返回自身的内容
     *
     * @param key 传入的key值
     * @return 对应内容的 json.
     */
    @NonNull
    public abstract JSONObject getValue(String key);
}
