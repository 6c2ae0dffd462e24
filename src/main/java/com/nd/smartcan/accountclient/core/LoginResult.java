/*
 * Login response model mapped by Jackson: each field carries its snake_case JSON name, while every
 * accessor is marked ignored so only the fields form properties. Dates are read through
 * UcDateDeserializer, and the exception field never takes part in JSON. LoginResultConverter
 * writes and reads instances with the shared Json2Std mapper, returning an empty string or null
 * instead of throwing.
 */
package com.nd.smartcan.accountclient.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nd.smartcan.accountclient.json.UcDateDeserializer;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.IJsonConverter;

import java.io.IOException;
import java.util.Date;

public final class LoginResult {
    private static final String TAG = "LoginResult";

    @JsonProperty("passport_id")
    private String mPassportId;

    @JsonIgnore
    public String getPassportId() {
        return mPassportId;
    }

    @JsonIgnore
    public void setPassportId(String passportId) {
        this.mPassportId = passportId;
    }

    /**
     * Carries a failure alongside the result; ignored by Jackson, so it is neither written to nor
     * read from JSON.
     */
    @JsonIgnore
    private AccountException mException;

    @JsonIgnore
    public AccountException getException() {
        return mException;
    }

    @JsonIgnore
    public void setException(final AccountException exception) {
        mException = exception;
    }

    @JsonProperty("user_id")
    private String mlUid;

    @JsonIgnore
    public String getUid() {
        return mlUid;
    }

    @JsonIgnore
    public void setUid(final String strUid) {
        mlUid = strUid;
    }

    @JsonProperty("access_token")
    private String mStrAccessToken;

    @JsonIgnore
    public String getAccessToken() {
        return mStrAccessToken;
    }

    @JsonIgnore
    public void setAccessToken(final String strAccessToken) {
        mStrAccessToken = strAccessToken;
    }

    /**
     * UcDateDeserializer applies only when reading; it parses the incoming expiry into a Date.
     */
    @JsonProperty("expires_at")
    @JsonDeserialize(using = UcDateDeserializer.class)
    private Date mExpireAt;

    @JsonIgnore
    public Date getExpireAt() {
        return mExpireAt;
    }

    @JsonIgnore
    public void setExpireAt(final Date expireAt) {
        mExpireAt = expireAt;
    }

    @JsonProperty("refresh_token")
    private String mStrRefreshToken;

    @JsonIgnore
    public String getRefreshToken() {
        return mStrRefreshToken;
    }

    @JsonIgnore
    public void setRefreshToken(final String strRefreshToken) {
        mStrRefreshToken = strRefreshToken;
    }

    @JsonProperty("mac_key")
    private String mStrMacKey;

    @JsonIgnore
    public String getMacKey() {
        return mStrMacKey;
    }

    @JsonIgnore
    public void setMacKey(final String strMacKey) {
        mStrMacKey = strMacKey;
    }

    @JsonProperty("mac_algorithm")
    private String mStrMacAlgorithm;

    @JsonIgnore
    public String getMacAlgorithm() {
        return mStrMacAlgorithm;
    }

    @JsonIgnore
    public void setMacAlgorithm(final String strMacAlgorithm) {
        mStrMacAlgorithm = strMacAlgorithm;
    }

    @JsonProperty("server_time")
    @JsonDeserialize(using = UcDateDeserializer.class)
    private Date mServerTime;

    @JsonIgnore
    public Date getServerTime() {
        return mServerTime;
    }

    @JsonIgnore
    public void setServerTime(final Date serverTime) {
        mServerTime = serverTime;
    }

    @JsonProperty("user_items")
    private String mUserItems;

    @JsonIgnore
    public String getUserItems() {
        return mUserItems;
    }

    @JsonIgnore
    public void setUserItems(final String userItem) {
        mUserItems = userItem;
    }

    /**
     * 登录结果转换器
     */
    public static final class LoginResultConverter implements IJsonConverter {
        @Override
        public String toJson(final Object obj) {
            try {
                // Serialization failures are logged and give an empty string, not null.
                return Json2Std.getObectMapper().writeValueAsString(obj);
            } catch (JsonProcessingException e) {
                Logger.w(TAG, "toJson:" + e.getMessage());
                return "";
            }
        }

        @Override
        public Object toObject(final String strJson) {
            // Null or empty JSON gives null without calling the mapper.
            if (null == strJson || strJson.isEmpty()) {
                return null;
            }

            try {
                // Any read failure, including malformed JSON since JsonProcessingException is an
                // IOException, is logged and returns null.
                return Json2Std.getObectMapper().readValue(strJson, LoginResult.class);
            } catch (IOException e) {
                Logger.w(TAG, "toObject:" + e.getMessage());
                return null;
            }
        }
    }
}
