/*
 * Four user attribute filters, each tied to its JSON field name; forValue maps a field name back
 * to its constant and returns null for unknown names. Constructors register through a lazily
 * created map because an enum's static fields are not yet initialized while its constants are
 * built.
 */
package com.nd.smartcan.accountclient.core;

import java.util.HashMap;
import java.util.Map;

public enum ATTFilter {

    UserName("user_name"),
    OrgUserCode("org_user_code"),
    RealName("real_name"),
    NickName("nick_name");
    private String strValue;
    private static Map<String, ATTFilter> mappings;

    private ATTFilter(String strValue) {
        this.strValue = strValue;
        getMappings().put(strValue, this);
    }

    public String getValue() {
        return strValue;
    }

    private static synchronized Map<String, ATTFilter> getMappings() {
        if(mappings == null) {
            mappings = new HashMap<String, ATTFilter>();
        }
        return mappings;
    }

    public static ATTFilter forValue(String value) {
        return getMappings().get(value);
    }
}
