/*
 * Models the login response: Jackson fills the private fields from snake_case JSON keys, and the
 * two time fields are parsed by UcDateDeserializer2. Callers read the values through plain
 * getters. The nested converter plugs this model into the REST layer's IJsonConverter contract. It
 * turns JSON text into a LoginResult and any object back into JSON, using the shared mapper from
 * Json2Std. Neither conversion throws: failures are logged and mapped to null or an empty string.
 */
package com.nd.uc.authentication.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.IJsonConverter;
import com.nd.uc.authentication.json.UcDateDeserializer2;

import java.io.IOException;
import java.util.Date;

/**
 * 登录结果对象
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class LoginResult {
    /** 用户ID */
    @JsonProperty("user_id")
    private String mlUid;

    /** 通行证ID */
    @JsonProperty("passport_id")
    private String mPassportId;

    /** 用户标签 */
    @JsonProperty("user_items")
    private String mUserItems;

    /** token */
    @JsonProperty("access_token")
    private String mStrAccessToken;

    /** access token 过期时间 */
    @JsonProperty("expires_at")
    @JsonDeserialize(using = UcDateDeserializer2.class)
    private Date mExpireAt;

    /** Refresh会使用到的token */
    @JsonProperty("refresh_token")
    private String mStrRefreshToken;

    /**MAC key */
    @JsonProperty("mac_key")
    private String mStrMacKey;

    /** MAC 算法 */
    @JsonProperty("mac_algorithm")
    private String mStrMacAlgorithm;

    /** 服务器时间 */
    @JsonProperty("server_time")
    @JsonDeserialize(using = UcDateDeserializer2.class)
    private Date mServerTime;

    /**
     * 获取通行证ID
     * @return 通行证ID
     */
    @JsonIgnore
    public String getPassportId() {
        // The getters carry @JsonIgnore so Jackson does not emit them as extra camelCase
        // properties; serialized JSON holds only the annotated field names.
        return mPassportId;
    }

    /**
     * 获取用户ID
     * @return 用户ID
     */
    @JsonIgnore
    public String getUserId() {
        return mlUid;
    }

    /**
     * 获取access_token
     * @return access_token
     */
    @JsonIgnore
    public String getAccessToken() {
        return mStrAccessToken;
    }

    /**
     * 获取access token过期时间
     * @return access token过期时间
     */
    @JsonIgnore
    public Date getExpireAt() {
        return mExpireAt;
    }

    /**
     * 获取refresh_token
     * @return refresh_token
     */
    @JsonIgnore
    public String getRefreshToken() {
        return mStrRefreshToken;
    }

    /**
     * 获取用户Mac密钥
     * @return 用户Mac密钥
     */
    @JsonIgnore
    public String getMacKey() {
        return mStrMacKey;
    }

    /**
     * 获取用户Mac计算时所使用的算法名称
     * @return 用户Mac计算时所使用的算法名称
     */
    @JsonIgnore
    public String getMacAlgorithm() {
        return mStrMacAlgorithm;
    }

    /**
     * 获取服务器时间
     * @return 服务器时间
     */
    @JsonIgnore
    public Date getServerTime() {
        return mServerTime;
    }

    /**
     * 获取用户标签
     * @return 用户标签
     */
    @JsonIgnore
    public String getUserItems() {
        return mUserItems;
    }

    /**
     * Stateless adapter; each call fetches the mapper from Json2Std, so whatever configuration
     * that shared mapper has applies here too.
     */
    public static final class LoginResultConverter implements IJsonConverter {
        @Override
        public String toJson(Object object) {
            try {
                // Serializes any object handed in, not only LoginResult; for this class NON_NULL
                // leaves null fields out of the output.
                return Json2Std.getObectMapper().writeValueAsString(object);
            } catch (JsonProcessingException e) {
                Logger.w("LoginResult", "toJson:" + e.getMessage());
                // An empty string, not null, signals a serialization failure to the caller.
                return "";
            }
        }

        @Override
        public Object toObject(String json) {
            // Null or empty input returns null without touching the mapper, the same result a
            // malformed body gives below.
            if (json == null || json.isEmpty()) {
                return null;
            }
            try {
                return Json2Std.getObectMapper().readValue(json, LoginResult.class);
            } catch (IOException e) {
                Logger.w("LoginResult", "toObject:" + e.getMessage());
                return null;
            }
        }
    }
}
