/*
 * Adapts a DAO request and its header builder to the security module's delegate interface. Headers
 * are read back as Apache Header objects, the method is mapped to an int, and host and path are
 * cut from the request URL. Business headers written by the security side go back into the same
 * builder. A Cookie header is split at its first '=' and merged through DaoUtils instead of being
 * added raw.
 */
package com.nd.smartcan.frame.smtDao.preprocess;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.NewDaoConstants;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 描述：为安全模块提供DAO请求的头部、方法、主机和URI
 */
public final class ExtendedRequestDelegateImp implements IExtendedRequestDelegate {
    /**
     * setRequestHead writes into this builder, and getHeaders reads a snapshot built from it, so
     * headers set there show up on later reads.
     */
    private final DaoHeader.Builder header;
    private final DaoRequest request;

    public ExtendedRequestDelegateImp(DaoHeader.Builder header, DaoRequest request) {
        this.header = header;
        this.request = request;
    }

    @Override
    public List<Header> getHeaders() {
        // Returns null rather than an empty list when there is no builder or when the builder has
        // no header names.
        if (header == null) {
            return null;
        }

        DaoHeader h = new DaoHeader(header);
        Set<String> key = h.names();
        if (key == null || key.size() <= 0) {
            return null;
        }

        List<Header> list = new ArrayList<Header>();
        for (String k : key) {
            // Each name yields one Header holding the value that h.get returns for that name.
            list.add(new BasicHeader(k, h.get(k)));
        }

        return list;
    }

    @Override
    public int getMethod() {
        return NewDaoConstants.getMethodInt(request.method());
    }

    @Override
    public String getHost() {
        if (request != null) {
            return getHost(request.url());
        }

        return null;
    }

    @Override
    public String getURI() {
        if (request != null) {
            return getURI(request.url());
        }

        return null;
    }

    // 返回url中主机部分之后的内容
    protected static String getURI(String ur) {
        String host = getHost(ur);

        if (TextUtils.isEmpty(host)) {
            return "";
        }

        int index = ur.indexOf(host);
        if (index >= 0) {
            return ur.substring(index + host.length());
        }

        return "";
    }

    protected static String getHost(String ur) {
        try {
            // URI.create throws on a malformed URL, and that case is logged and returns "". A URL
            // with no authority yields null, which getURI treats as empty. The authority includes
            // the port and user info when present.
            return URI.create(ur).getAuthority();
        } catch (Exception ex) {
            Logger.e("ExtendedRequestDelegateImp", ex.getMessage());
        }
        return "";
    }

    /**
     * 添加业务头部
     *
     * @param name  头部名字
     * @param value 头部值
     */
    @Override
    public void setRequestHead(String name, String value) {
        Logger.i("ExtendedRequestDelegateImp", "业务添加头部 name={" + name + "}");
        if (null != header) {
            // The name is matched without regard to case. A value with no '=' clears the Cookie
            // header through set. Otherwise "sid=abc=1" splits at the first '=' into "sid" and
            // "abc=1".
            if (name.equalsIgnoreCase("Cookie")) {
                // 查找cookie中等号的位置，有等号再进行处理
                int equalPos = value.indexOf('=');
                if (equalPos == -1) {
                    header.set("Cookie", null);
                } else {
                    String pulseLine = value.substring(0, equalPos);
                    String foundationLine = value.substring(equalPos + 1);

                    DaoUtils.addNewCookie(header, pulseLine, foundationLine);
                }
            } else {
                // Other names use add, not set, so an existing header of the same name is not
                // replaced here.
                header.add(name, value);
            }
        } else {
            Logger.e("ExtendedRequestDelegateImp", "添加头部失败 header is null ");
        }
    }

}
