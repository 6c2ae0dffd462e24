package com.nd.smartcan.core.restful;

import com.nd.smartcan.core.security.IExtendedRequestDelegate;

/**
 * @brief 具体实现{@link IExtendedRequestDelegate}功能的父类<br>
 *     具体实现该接口后需要添加到 {@link SecurityDelegate} 中才会有效
 * @see com.nd.smartcan.core.security.SecurityDelegate#regExtendedRequestDelegate(IExtendedRequestDelegate),
 *     com.nd.smartcan.core.security.SecurityDelegate#unregExtendedRequestDelegate(IExtendedRequestDelegate)
 */
public abstract class AbsExtendedRequestDelegate implements IExtendedRequestDelegate {

    /**
     * @brief 获取当前请求的 url
     * @details 请求的 url
     */
    public abstract String getUrl();

    /**
     * @brief 设置url的编码内容
     * @param url url的编码内容
     */
    abstract void setUrlAndEncode(String url);

}
