/*
 * SMS operation types with fixed numeric ids and a lookup from id to type.
 */
package com.nd.uc.ucsdkadapter.core;

import android.util.SparseArray;

/**
 * 短信操作类型
 *
 */
public enum SMSOpType {
    REGISTER(0), // 注册
    RESETPWD(1), // 忘记密码
    UPDATEMOBILE(2), // 修改手机号
    SMSLOGIN(3), // 短信登陆
    RESETPWDBYSECURITY(4), // 安全问题找回密码
    VERIFYNEWMOBILE(5), // 验证新手机
    RESETSECURITY(6); // 重置安全问题

    /**
     * Registers through the lazy getMappings for the same reason as in UCEnv: the constants exist
     * before static fields are initialized.
     */
    SMSOpType(int value) {
    	this.id = value;
        getMappings().put(value, this); 
    }

    private static synchronized SparseArray<SMSOpType> getMappings()
    {
        if (mappings == null)
        {
            mappings = new SparseArray<SMSOpType>();
        }
        return mappings;
    }

	private static SparseArray<SMSOpType> mappings; 
	/** 短信操作类型id*/
    public int id;
    
    /**
     * forValue(3) returns SMSLOGIN; ids outside 0 to 6 return null.
     */
    public static SMSOpType forValue(int value)
    {
        return getMappings().get(value);
    }
}
