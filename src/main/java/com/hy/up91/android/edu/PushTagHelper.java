/*
 * Adds push tags: addTag wraps one name and value in a single-entry map and passes it to addTags2,
 * which calls addTags on a new SdpPushCompatSDK instance.
 */
package com.hy.up91.android.edu;

import com.nd.sdp.android.im.push.SdpPushCompatSDK;

import java.util.HashMap;
import java.util.Map;

public class PushTagHelper {


    /**
     * 向推送SDK中添加
     *
     * @param key   标签名
     * @param value 标签值
     */
    public static void addTag(String key, String value)
    {
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put(key, value);
        addTags2(keyValue);
    }

    /**
     * 向推送SDK中添加
     *
     * @param keyValue key值为标签名, value为标签值
     */
    public static void addTags2(Map<String, String> keyValue)
    {
        SdpPushCompatSDK sdpPushCompatSDK = new SdpPushCompatSDK();
        sdpPushCompatSDK.addTags(keyValue);
    }
}
