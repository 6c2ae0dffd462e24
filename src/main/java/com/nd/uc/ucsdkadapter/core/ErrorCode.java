/*
 * Known business error codes as shared constants, each pairing a server code string with a name,
 * plus a mapping from ExtraErrorInfo to them. fromErrorInfo compares the info's code with each
 * constant in turn. It returns the matching constant, NO_CODE for null input, or a new instance
 * carrying the server's own code and message for anything unmatched. The constructor is private
 * and known codes come back as the same objects, so callers can compare known codes by reference.
 * Unmatched codes never equal any constant, because equals is not overridden.
 */
package com.nd.uc.ucsdkadapter.core;

import com.nd.smartcan.core.restful.ExtraErrorInfo;

/** 错误码，参考uc-sdk
 *
 */
public final class ErrorCode {
    /**
     * Used when there is no error info at all; its code does not come from the server.
     */
    public static final ErrorCode NO_CODE = new ErrorCode("NO_CODE", "NO_ERROR_INFO");
    /**
     * Server codes carry a UC/ prefix, except GUEST_ACCESS_DENIED, which uses WAF/. The message is
     * simply the code's name.
     */
    public static final ErrorCode SMS_SEND_FAILURE = new ErrorCode("UC/SMS_SEND_FAILURE", "SMS_SEND_FAILURE");
    public static final ErrorCode PHONE_HAS_REGISTER = new ErrorCode("UC/PHONE_HAS_REGISTER", "PHONE_HAS_REGISTER");
    public static final ErrorCode SMS_EXPIRED = new ErrorCode("UC/SMS_EXPIRED", "SMS_EXPIRED");
    public static final ErrorCode SMS_INVALID = new ErrorCode("UC/SMS_INVALID", "SMS_INVALID");
    public static final ErrorCode ACCOUNT_NOT_EXIST = new ErrorCode("UC/ACCOUNT_NOT_EXIST", "ACCOUNT_NOT_EXIST");
    public static final ErrorCode PASSWORD_NOT_CORRECT = new ErrorCode("UC/PASSWORD_NOT_CORRECT", "PASSWORD_NOT_CORRECT");
    public static final ErrorCode NONCE_INVALID = new ErrorCode("UC/NONCE_INVALID", "NONCE_INVALID");
    public static final ErrorCode AUTH_INVALID_TOKEN = new ErrorCode("UC/AUTH_INVALID_TOKEN", "AUTH_INVALID_TOKEN");
    public static final ErrorCode AUTH_TOKEN_EXPIRED = new ErrorCode("UC/AUTH_TOKEN_EXPIRED", "AUTH_TOKEN_EXPIRED");
    public static final ErrorCode AUTH_UNAVAILABLE_TOKEN = new ErrorCode("UC/AUTH_UNAVAILABLE_TOKEN", "AUTH_UNAVAILABLE_TOKEN");
    public static final ErrorCode AUTH_INVALID_TIMESTAMP = new ErrorCode("UC/AUTH_INVALID_TIMESTAMP", "AUTH_INVALID_TIMESTAMP");
    public static final ErrorCode MAC_SIGN_INVALID = new ErrorCode("UC/MAC_SIGN_INVALID", "MAC_SIGN_INVALID");
    public static final ErrorCode PASSWORD_INVALID = new ErrorCode("UC/PASSWORD_INVALID", "PASSWORD_INVALID");
    public static final ErrorCode REQUIRE_ARGUMENT = new ErrorCode("UC/REQUIRE_ARGUMENT", "REQUIRE_ARGUMENT");
    public static final ErrorCode INVALID_ARGUMENT = new ErrorCode("UC/INVALID_ARGUMENT", "INVALID_ARGUMENT");
    public static final ErrorCode USER_NOT_EXIST = new ErrorCode("UC/USER_NOT_EXIST", "USER_NOT_EXIST");
    public static final ErrorCode SMS_TYPE_INVALID = new ErrorCode("UC/SMS_TYPE_INVALID", "SMS_TYPE_INVALID");
    public static final ErrorCode ORG_NOT_EXIST = new ErrorCode("UC/ORG_NOT_EXIST", "ORG_NOT_EXIST");
    public static final ErrorCode PHONE_NUMBER_FORMAT_INVALID = new ErrorCode("UC/PHONE_NUMBER_FORMAT_INVALID", "PHONE_NUMBER_FORMAT_INVALID");
    public static final ErrorCode PASSWORD_SAME = new ErrorCode("UC/PASSWORD_SAME", "PASSWORD_SAME");
    public static final ErrorCode GUEST_ACCESS_DENIED = new ErrorCode("WAF/GUEST_ACCESS_DENIED", "GUEST_ACCESS_DENIED");

	private String code = "";
    private String message = "";

    /**
     * Private, so instances come only from the constants above or from the fallback in
     * fromErrorInfo.
     */
    private ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }
    
    /**
     * @param errorInfo the actual account sdk's error info
     * @return the error code implemented in this package
     */
    public static ErrorCode fromErrorInfo(ExtraErrorInfo errorInfo) {
    	// Null info maps to NO_CODE rather than to null, which keeps AccountException.getCode
    	// non-null.
    	if(errorInfo == null){
    		return NO_CODE;
    	}
        // Matching is exact and case-sensitive on the full code string. "UC/SMS_EXPIRED" returns
        // SMS_EXPIRED, while "uc/sms_expired" or a bare "SMS_EXPIRED" falls through to the
        // fallback.
        if (errorInfo.getCode().equals(SMS_SEND_FAILURE.getCode())) {
            return SMS_SEND_FAILURE;
        }
        if (errorInfo.getCode().equals(PHONE_HAS_REGISTER.getCode())) {
            return PHONE_HAS_REGISTER;
        }
        if (errorInfo.getCode().equals(SMS_EXPIRED.getCode())) {
            return SMS_EXPIRED;
        }
        if (errorInfo.getCode().equals(SMS_INVALID.getCode())) {
            return SMS_INVALID;
        }
        if (errorInfo.getCode().equals(ACCOUNT_NOT_EXIST.getCode())) {
            return ACCOUNT_NOT_EXIST;
        }
        if (errorInfo.getCode().equals(PASSWORD_NOT_CORRECT.getCode())) {
            return PASSWORD_NOT_CORRECT;
        }
        if (errorInfo.getCode().equals(NONCE_INVALID.getCode())) {
            return NONCE_INVALID;
        }
        if (errorInfo.getCode().equals(AUTH_INVALID_TOKEN.getCode())) {
            return AUTH_INVALID_TOKEN;
        }
        if (errorInfo.getCode().equals(AUTH_TOKEN_EXPIRED.getCode())) {
            return AUTH_TOKEN_EXPIRED;
        }
        if (errorInfo.getCode().equals(AUTH_UNAVAILABLE_TOKEN.getCode())) {
            return AUTH_UNAVAILABLE_TOKEN;
        }
        if (errorInfo.getCode().equals(AUTH_INVALID_TIMESTAMP.getCode())) {
            return AUTH_INVALID_TIMESTAMP;
        }
        if (errorInfo.getCode().equals(MAC_SIGN_INVALID.getCode())) {
            return MAC_SIGN_INVALID;
        }
        
        // A new known code needs both a constant above and a branch in this chain. A constant
        // without a branch is never returned by this method.
        if (errorInfo.getCode().equals(PASSWORD_INVALID.getCode())) {
            return PASSWORD_INVALID;
        }
        if (errorInfo.getCode().equals(REQUIRE_ARGUMENT.getCode())) {
            return REQUIRE_ARGUMENT;
        }
        if (errorInfo.getCode().equals(INVALID_ARGUMENT.getCode())) {
            return INVALID_ARGUMENT;
        }
        if (errorInfo.getCode().equals(USER_NOT_EXIST.getCode())) {
            return USER_NOT_EXIST;
        }
        if (errorInfo.getCode().equals(SMS_TYPE_INVALID.getCode())) {
            return SMS_TYPE_INVALID;
        }
        if (errorInfo.getCode().equals(ORG_NOT_EXIST.getCode())) {
            return ORG_NOT_EXIST;
        }
        if (errorInfo.getCode().equals(PHONE_NUMBER_FORMAT_INVALID.getCode())) {
            return PHONE_NUMBER_FORMAT_INVALID;
        }
        if (errorInfo.getCode().equals(PASSWORD_SAME.getCode())) {
            return PASSWORD_SAME;
        }
        if (errorInfo.getCode().equals(GUEST_ACCESS_DENIED.getCode())) {
            return GUEST_ACCESS_DENIED;
        }
        // Unmatched codes get a fresh instance on each call. For example, "UC/FOO" yields an
        // ErrorCode whose code is "UC/FOO" and whose message is the info's message.
        return new ErrorCode(errorInfo.getCode(), errorInfo.getMessage());
    }

    /** 获取错误码
     * 
     * @return 错误码
     */
    public String getCode() {
        return code;
    }

    /** 获取描述错误信息
     * 
     * @return 错误信息
     */
    public String getMessage() {
		// For the constants this is the code's name; for fallback instances it is the server's
		// message text.
		return message;
    	
    }
}
