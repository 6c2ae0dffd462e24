/*
 * Declares the replaceable account operations, which report failure in two ways: AccountException
 * for reset, SMS, the register calls and mobile change, and ResourceException for setCurrentUser,
 * updatePassword, updateUserInfo and smsLogin.
 */
package com.nd.smartcan.accountclient.proxy;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.Map;

/**
 * The account server calls that an app may replace (register, SMS, passwords, profile) and the
 * password encryption used before any of them.
 */
public interface UCManagerProxy {

    boolean resetPassword(String mobile, String newPassword, String mobileCode, String orgName) throws IllegalArgumentException, AccountException;

    boolean sendSMSCodeToUser(String mobile, String orgName, SMSOpType smsOpType, String countryCode, String sessionId, String identifyCode, String tid) throws AccountException;

    LoginResult setCurrentUser(long userId) throws ResourceException;

    User registerUser(Map<String, Object> info) throws IllegalArgumentException, AccountException;

    /**
     * Returns a String, not the User that registerUser returns.
     */
    String registerUserByMobile(Map<String, Object> info) throws IllegalArgumentException, AccountException;

    LoginResult updatePassword(long accountId, String password, String newPassword) throws IllegalArgumentException, ResourceException;

    /**
     * Takes the changed fields as one JSON string rather than as a map.
     */
    User updateUserInfo(long userId, String jsonString) throws ResourceException;

    String encrypt(String str);

    void updateMobile(long userId, String newMobile, String mobileCode, String countryCode, String password) throws IllegalArgumentException, AccountException;

    LoginResult smsLogin(String mobile, String mobileCode, String orgName) throws ResourceException;
}
