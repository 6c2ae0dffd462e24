/*
 * Describes an API by namespace and name, with a flag for whether it is language sensitive and an
 * optional map of extra information; the shorter constructors fill the rest with empty strings,
 * false and null.
 */
package com.nd.smartcan.datalayer.cache;

import java.util.Map;

/**
 * API的描述类
 */
public class Api {

    /**
     * 命名空间
     */
    public String ns;
    /**
     * Api名称
     */
    public String name;
    /**
     * 是否关注语言
     */
    public boolean languageSensitive;
    
    /**
     * Extra data about the API; stays null unless it is passed to the four-argument constructor.
     */
    public Map<String, Object> extendInfo;

    public Api()
    {
        this("", "");
    }
    
    public Api(String ns, String apiName)
    {
        this(ns, apiName, false);
    }
    
    public Api(String ns, String apiName, boolean isLanguageSensitive)
    {
        this(ns, apiName, isLanguageSensitive, null);
    }
    
    public Api(String ns, String apiName, boolean isLanguageSensitive, Map<String, Object> extendInfo)
    {
        this.ns = ns;
        this.name = apiName;
        this.languageSensitive = isLanguageSensitive;
        this.extendInfo = extendInfo;
    }
}
