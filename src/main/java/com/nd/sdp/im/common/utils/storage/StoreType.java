/*
 * Lists four storage strategies, each paired with a fixed int code returned by getValue.
 */
package com.nd.sdp.im.common.utils.storage;

/**
 * 类功能描述
 * 存储策略类型<br/>
 */
public enum StoreType
{
    OnlyCache(0),
    OnlySDCard(1),
    PreferenceCache(2),
    PreferenceSDCard(3);


    private int mValue = 0;

    private StoreType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
