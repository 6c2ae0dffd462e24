/*
 * Error codes from the account service, each pairing a server code string with a description.
 * valueOf turns an ExtraErrorInfo into a predefined constant when its code string matches, or into
 * a new Code built from the server's code and message otherwise; a null info maps to NONE_CODE.
 * Because unmatched codes produce fresh objects, compare with equals(Code), which looks only at
 * the code string, rather than with ==.
 */
package com.nd.smartcan.accountclient.core;

import com.nd.smartcan.core.restful.ExtraErrorInfo;

/**
 * 错误码
 *
 */
public final class Code {
    /** 无错误码 */
    public static final Code NONE_CODE = new Code("NO_CODE", "NO_ERROR_INFO");
    /** 短信发送失败 */
    public static final Code SMS_SEND_FAILURE = new Code("UC/SMS_SEND_FAILURE", "SMS_SEND_FAILURE"); 
    /** 手机号已注册 */
    public static final Code PHONE_HAS_REGISTER = new Code("UC/PHONE_HAS_REGISTER", "PHONE_HAS_REGISTER");
    /** 短信过期 */
    public static final Code SMS_EXPIRED = new Code("UC/SMS_EXPIRED", "SMS_EXPIRED");
    /** 短信验证失败 */
    public static final Code SMS_INVALID = new Code("UC/SMS_INVALID", "SMS_INVALID");
    /** 账号不存在 */
    public static final Code ACCOUNT_NOT_EXIST = new Code("UC/ACCOUNT_NOT_EXIST", "ACCOUNT_NOT_EXIST");
    /** 密码错误 */
    public static final Code PASSWORD_NOT_CORRECT = new Code("UC/PASSWORD_NOT_CORRECT", "PASSWORD_NOT_CORRECT");
    /** nonce无效 */
    public static final Code NONCE_INVALID = new Code("UC/NONCE_INVALID", "NONCE_INVALID");
    /** token无效 */
    public static final Code AUTH_INVALID_TOKEN = new Code("UC/AUTH_INVALID_TOKEN", "AUTH_INVALID_TOKEN");
    /** token过期 */
    public static final Code AUTH_TOKEN_EXPIRED = new Code("UC/AUTH_TOKEN_EXPIRED", "AUTH_TOKEN_EXPIRED");
    /** token不可用 */
    public static final Code AUTH_UNAVAILABLE_TOKEN = new Code("UC/AUTH_UNAVAILABLE_TOKEN", "AUTH_UNAVAILABLE_TOKEN");
    /** 时间戳无效 */
    public static final Code AUTH_INVALID_TIMESTAMP = new Code("UC/AUTH_INVALID_TIMESTAMP", "AUTH_INVALID_TIMESTAMP");
    /** mac签名无效 */
    public static final Code MAC_SIGN_INVALID = new Code("UC/MAC_SIGN_INVALID", "MAC_SIGN_INVALID");
    /** 密码无效 */
    public static final Code PASSWORD_INVALID = new Code("UC/PASSWORD_INVALID", "PASSWORD_INVALID");
    /** 参数缺失 */
    public static final Code REQUIRE_ARGUMENT = new Code("UC/REQUIRE_ARGUMENT", "REQUIRE_ARGUMENT");
    /** 参数错误 */
    public static final Code INVALID_ARGUMENT = new Code("UC/INVALID_ARGUMENT", "INVALID_ARGUMENT");
    /** 用户不存在 */
    public static final Code USER_NOT_EXIST = new Code("UC/USER_NOT_EXIST", "USER_NOT_EXIST");
    /** 发送手机验证码的类型不合法 */
    public static final Code SMS_TYPE_INVALID = new Code("UC/SMS_TYPE_INVALID", "SMS_TYPE_INVALID");
    /** 机构不存在 */
    public static final Code ORG_NOT_EXIST = new Code("UC/ORG_NOT_EXIST", "ORG_NOT_EXIST");
    /** 手机号格式非法 */
    public static final Code PHONE_NUMBER_FORMAT_INVALID = new Code("UC/PHONE_NUMBER_FORMAT_INVALID", "PHONE_NUMBER_FORMAT_INVALID");
    /** 与原密码相同 */
    public static final Code PASSWORD_SAME = new Code("UC/PASSWORD_SAME", "PASSWORD_SAME"); 
    /** 游客不可访问 */
    public static final Code GUEST_ACCESS_DENIED = new Code("WAF/GUEST_ACCESS_DENIED", "GUEST_ACCESS_DENIED");
    
    
    /**
     * 错误码
     */
    private String mCode = "";
    /**
     * 错误码描述
     */
    private String mDescription = "";
    
    /**
     * 构造一个错误码
     * @param code 错误码
     * @param description 错误码描述
     */
    private Code(final String code, final String description) {
        // Private, so instances come only from the constants above or from the fallback in
        // valueOf.
        mCode = code;
        mDescription = description;
    }
    
    /**
     * 换取一个错误码对象
     * @param exInfo 异常信息
     * @return 错误码对象
     */
    public static Code valueOf(final ExtraErrorInfo exInfo) {
        // Null info means no error and maps to NONE_CODE.
        if (exInfo == null) {
            return NONE_CODE;
        }
        
        // Checks run in declaration order and compare exact, case-sensitive strings;
        // exInfo.getCode() must be non-null because equals is called on it. E.g. "UC/SMS_EXPIRED"
        // returns the shared SMS_EXPIRED instance.
        if (exInfo.getCode().equals(SMS_SEND_FAILURE.getCode())) {
            return SMS_SEND_FAILURE;
        } else if (exInfo.getCode().equals(PHONE_HAS_REGISTER.getCode())) {
            return PHONE_HAS_REGISTER;
        } else if (exInfo.getCode().equals(SMS_EXPIRED.getCode())) {
            return SMS_EXPIRED;
        } else if (exInfo.getCode().equals(SMS_INVALID.getCode())) {
            return SMS_INVALID;
        } else if (exInfo.getCode().equals(ACCOUNT_NOT_EXIST.getCode())) {
            return ACCOUNT_NOT_EXIST;
        } else if (exInfo.getCode().equals(PASSWORD_NOT_CORRECT.getCode())) {
            return PASSWORD_NOT_CORRECT;
        } else if (exInfo.getCode().equals(NONCE_INVALID.getCode())) {
            return NONCE_INVALID;
        } else if (exInfo.getCode().equals(AUTH_INVALID_TOKEN.getCode())) {
            return AUTH_INVALID_TOKEN;
        } else if (exInfo.getCode().equals(AUTH_TOKEN_EXPIRED.getCode())) {
            return AUTH_TOKEN_EXPIRED;
        } else if (exInfo.getCode().equals(AUTH_INVALID_TIMESTAMP.getCode())) {
            return AUTH_INVALID_TIMESTAMP;
        } else if (exInfo.getCode().equals(MAC_SIGN_INVALID.getCode())) {
            return MAC_SIGN_INVALID;
        } else if (exInfo.getCode().equals(PASSWORD_INVALID.getCode())) {
            return PASSWORD_INVALID;
        } else if (exInfo.getCode().equals(REQUIRE_ARGUMENT.getCode())) {
            return REQUIRE_ARGUMENT;
        } else if (exInfo.getCode().equals(INVALID_ARGUMENT.getCode())) {
            return INVALID_ARGUMENT;
        } else if (exInfo.getCode().equals(USER_NOT_EXIST.getCode())) {
            return USER_NOT_EXIST;
        } else if (exInfo.getCode().equals(SMS_TYPE_INVALID.getCode())) {
            return SMS_TYPE_INVALID;
        } else if (exInfo.getCode().equals(ORG_NOT_EXIST.getCode())) {
            return ORG_NOT_EXIST;
        } else if (exInfo.getCode().equals(PHONE_NUMBER_FORMAT_INVALID.getCode())) {
            return PHONE_NUMBER_FORMAT_INVALID;
        } else if (exInfo.getCode().equals(PASSWORD_SAME.getCode())) {
            return PASSWORD_SAME;
        } else if (exInfo.getCode().equals(GUEST_ACCESS_DENIED.getCode())) {
            return GUEST_ACCESS_DENIED;
        } else {
            // Any code not matched above, e.g. "UC/SOMETHING_ELSE", becomes a new Code whose
            // description is the server message; AUTH_UNAVAILABLE_TOKEN has no branch, so its code
            // also arrives here as a new object that equals() still matches to the constant.
            return new Code(exInfo.getCode(), exInfo.getMessage());
        } 
    }
    
    /**
     * Server code string, the value valueOf and equals compare on.
     */
    public final String getCode() {
        return mCode;
    }
    
    public final String getDescription() {
        return mDescription;
    }

    /**
     * Compares only the code strings and ignores descriptions; a null argument returns false. E.g.
     * valueOf on a server "UC/PASSWORD_SAME" with any message equals PASSWORD_SAME.
     */
    public final boolean equals(final Code otherCode) {
        if (otherCode == null) {
            return false;
        }
        
        return mCode.equals(otherCode.mCode);
    }
}
