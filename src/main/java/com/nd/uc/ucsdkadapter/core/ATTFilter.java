/*
 * Attribute filter kinds, each tied to its field-name string, with a reverse lookup from that
 * string.
 */
package com.nd.uc.ucsdkadapter.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 属性过滤条件
 *
 */
public enum ATTFilter
{
	UserName("user_name"),
	OrgUserCode("org_user_code"),
	RealName("real_name"),
	NickName("nick_name");	
    
	/**
	 * Lazy for the same reason as in UCEnv: the constants register themselves before static field
	 * initializers run.
	 */
	private static synchronized Map<String, ATTFilter> getMappings()
    {
        if (mappings == null)
        {
            mappings = new HashMap<String, ATTFilter>();
        }
        return mappings;
    }

	private static Map<String, ATTFilter> mappings;
    ATTFilter(String value)
    {
    	strValue = value;
        getMappings().put(value, this); 
    }

    private String strValue;
    public String getValue()
    {
        return strValue;
    }

    /**
     * Matching is exact, so forValue("real_name") gives RealName, while an unknown or differently
     * cased name gives null.
     */
    public static ATTFilter forValue(String value)
    {
        return getMappings().get(value);
    }
}
