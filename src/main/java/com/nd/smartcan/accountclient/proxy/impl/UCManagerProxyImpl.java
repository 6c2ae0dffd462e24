/*
 * Sends the account center's user operations as REST calls. Most methods check their required
 * arguments, build a ClientResource against a ${UCBaseUrl} endpoint, add named fields or a raw
 * JSON body, and issue one PUT, POST or PATCH. Every field named as a password goes through
 * encrypt before it is added. When a request fails, its trace id is reported first. resetPassword,
 * sendSMSCodeToUser, registerUserByMobile and updateMobile then turn the ResourceException into an
 * AccountException with its status and extra error info, while setCurrentUser, updatePassword,
 * updateUserInfo and smsLogin rethrow it unchanged.
 */
package com.nd.smartcan.accountclient.proxy.impl;

import android.text.TextUtils;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.proxy.UCManagerProxy;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;

import java.io.IOException;
import java.util.Map;

public class UCManagerProxyImpl implements UCManagerProxy {
    private static final String TAG = "UCManagerProxyImpl";

    @Override
    public boolean resetPassword(final String mobile, final String newPassword, final String mobileCode,
                                 final String orgName) throws IllegalArgumentException, AccountException {
        // Only these three are required; orgName may be null or empty, and a missing required
        // value fails before any request is built.
        if (mobile == null || newPassword == null || mobileCode == null) {
            throw new IllegalArgumentException();
        }

        final ClientResource clientResource = new ClientResource("${UCBaseUrl}users/password/actions/reset");
        try {
            clientResource.addField("mobile", mobile);
            clientResource.addField("mobile_code", mobileCode);
            // The new password is only ever sent in the form returned by encrypt.
            clientResource.addField("new_password", encrypt(newPassword));
            // org_name is left out entirely, not sent empty, when orgName is null or empty.
            if (!TextUtils.isEmpty(orgName)) {
                clientResource.addField("org_name", orgName);
            }
            clientResource.put();
            // Reaching here means the PUT did not throw; a failure never returns false but
            // surfaces as AccountException.
            return true;

        } catch (ResourceException e) {
            // The trace id is reported before conversion because the AccountException built below
            // keeps only the status and extra error info.
            UcExceptionReporterHelper.reportException(clientResource.getTraceId(), e);
            Logger.w(TAG, e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    /**
     * Convenience overload: the empty strings for sessionId, identifyCode and tid make the full
     * overload skip those three fields, since each is added only when not empty.
     */
    public boolean sendSMSCodeToUser(String mobile, String orgName, SMSOpType smsOpType,
                        String countryCode) throws AccountException {
        return sendSMSCodeToUser(mobile, orgName, smsOpType, countryCode,
                "", "", "");
    }

    @Override
    public boolean sendSMSCodeToUser(final String mobile, final String orgName, final SMSOpType smsOpType,
                        final String countryCode, final String sessionId,
                        final String identifyCode, final String tid) throws AccountException {
        if (mobile == null) {
            throw new IllegalArgumentException("mobile can not be null");
        }
        if (smsOpType == null) {
            throw new IllegalArgumentException("type can not be null");
        }

        final ClientResource resource = new ClientResource("${UCBaseUrl}smses");
        try {
            resource.addField("mobile", mobile);
            if (!TextUtils.isEmpty(orgName)) {
                resource.addField("org_name", orgName);
            }
            if (!TextUtils.isEmpty(countryCode)) {
                resource.addField("country_code", countryCode);
            }
            // The operation type is sent as its numeric id in text form; for example, an SMSOpType
            // whose id is 2 is sent as "2".
            resource.addField("op_type", String.valueOf(smsOpType.id));
            // session_id, identify_code and tid are checked separately, so any subset of them can
            // be sent.
            if (!TextUtils.isEmpty(sessionId)) {
                resource.addField("session_id", sessionId);
            }
            if (!TextUtils.isEmpty(identifyCode)) {
                resource.addField("identify_code", identifyCode);
            }
            if (!TextUtils.isEmpty(tid)) {
                resource.addField("tid", tid);
            }
            resource.post();
            return true;

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(resource.getTraceId(), e);
            Logger.w(TAG, e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public LoginResult setCurrentUser(long userId) throws ResourceException {
        ClientResource clientResource = new ClientResource("${UCBaseUrl}users/${user_id}/tokens");
        // The org name comes from the UCManager singleton rather than a parameter, so callers
        // cannot choose it here.
        clientResource.addField("org_name", UCManager.getInstance().getOrgName());
        clientResource.bindArgument("user_id", String.valueOf(userId));
        UCUtil.addUcColl(clientResource);

        try {
            // The reply is converted to LoginResult; on failure the same ResourceException is
            // rethrown after reporting, so callers see the HTTP status directly rather than an
            // AccountException.
            return clientResource.post(LoginResult.class);
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(clientResource.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public User registerUser(final Map<String, Object> info)
            throws IllegalArgumentException, AccountException {
        try {
            // Reuses registerUserByMobile for the request and only parses its raw JSON reply into
            // User; a ResourceException caught here is logged and wrapped without a trace id
            // report, as no ClientResource is in scope.
            return ClientResourceUtils.stringToObj(registerUserByMobile(info), User.class);

        } catch (ResourceException e) {
            Logger.w(TAG, "registerUser:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public String registerUserByMobile(final Map<String, Object> info)
            throws IllegalArgumentException, AccountException {
        String jsonStr;
        try {
            // The whole info map becomes one JSON string, so its keys are sent exactly as given. A
            // serialization IOException is rethrown as IllegalArgumentException with the cause
            // kept.
            jsonStr = JsonUtils.map2jsonStr(info);

        } catch (IOException e) {
            Logger.w(TAG, "registerUser:" + e.getMessage());
            throw new IllegalArgumentException(e);
        }

        final ClientResource clientResource = new ClientResource("${UCBaseUrl}users?auto_login=true");
        try {
            // Unlike the named-field calls elsewhere, the JSON string is added without a key.
            clientResource.addField(jsonStr);
            UCUtil.addUcColl(clientResource);
            // Returns the raw reply string unparsed, which registerUser then turns into a User.
            return clientResource.post();

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(clientResource.getTraceId(), e);
            Logger.w(TAG, "" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public LoginResult updatePassword(final long accountId, final String password, final String newPassword)
            throws IllegalArgumentException, ResourceException {
        if (password == null || newPassword == null) {
            throw new IllegalArgumentException();
        }

        final ClientResource clientResource = new ClientResource("${UCBaseUrl}users/${user_id}/password/actions/modify");
        // accountId fills the ${user_id} placeholder through bindArgument instead of being
        // concatenated into the path.
        clientResource.bindArgument("user_id", accountId);
        clientResource.addField("old_password", encrypt(password));
        clientResource.addField("new_password", encrypt(newPassword));

        try {
            // The reply is parsed with LoginResultConverter, the same converter smsLogin uses, so
            // a successful change yields a LoginResult.
            return clientResource.put(new LoginResult.LoginResultConverter());

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(clientResource.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public User updateUserInfo(long userId, String jsonString) throws ResourceException {
        final ClientResource clientResource = new ClientResource("${UCBaseUrl}users/${user_id}");
        clientResource.bindArgument("user_id", userId);
        // jsonString is added as given, and the PATCH reply is parsed into the updated User.
        clientResource.addField(jsonString);

        try {
            return clientResource.patch(User.class);
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(clientResource.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public String encrypt(String str) {
        // Every password field in this class is sent through this method, so changing it changes
        // what all of them send.
        return UCUtil.encryptMD5WithSalt(str);
    }

    @Override
    public void updateMobile(long userId, String newMobile, String mobileCode,
                             String countryCode, String password) throws IllegalArgumentException, AccountException {
        if (newMobile == null || mobileCode == null) {
            throw new IllegalArgumentException();
        }

        // Unlike the other user endpoints, the id is concatenated into the path instead of bound;
        // for example, userId 42 gives "${UCBaseUrl}users/42/mobile".
        final String url = "${UCBaseUrl}users/" + userId + "/mobile";
        final ClientResource resource = new ClientResource(url);
        resource.addField("new_mobile", newMobile);
        resource.addField("mobile_code", mobileCode);
        if (!TextUtils.isEmpty(countryCode)) {
            resource.addField("country_code", countryCode);
        }
        // country_code and password are optional and are left out when null or empty; a given
        // password is encrypted first.
        if (!TextUtils.isEmpty(password)) {
            resource.addField("password", encrypt(password));
        }

        try {
            // Nothing is returned; success is simply the absence of an exception.
            resource.put();

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(resource.getTraceId(), e);
            Logger.w(TAG, "updateMobile:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public LoginResult smsLogin(String mobile, String mobileCode, String orgName) throws ResourceException {
        final ClientResource resource = new ClientResource("${UCBaseUrl}sms_tokens");
        try {
            resource.addField("mobile", mobile);
            resource.addField("mobile_code", mobileCode);
            if (!TextUtils.isEmpty(orgName)) {
                resource.addField("org_name", orgName);
            }
            UCUtil.addUcColl(resource);
            // Posts to sms_tokens and parses the reply with LoginResultConverter; failures are
            // reported and rethrown as the original ResourceException.
            return resource.post(new LoginResult.LoginResultConverter());

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(resource.getTraceId(), e);
            Logger.w(TAG, "postData:" + e.getMessage());
            throw e;
        }
    }
}
