/*
 * Holds the current user's profile as bound by Jackson. Declared fields map to fixed snake_case
 * keys, and every other key in the JSON is kept in a map so it survives a read-then-write round
 * trip. The class is also Java-serializable, so the map's entries are carried along with it.
 */
package com.nd.uc.authentication.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 当前用户信息
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class User implements Serializable {
    /** 组织id的前缀 */
    public static final String ORG_PRE = "org.";

    private static final String TAG = "User";

    /**
     * The serialVersionUID of User
     */
    private static final long serialVersionUID = -3991189812381604284L;

    /** 用户ID */
    @JsonProperty("user_id")
    private long mUid;

    /** 用户名 */
    @JsonProperty("user_name")
    private String mUserName;

    /** 昵称 */
    @JsonProperty("nick_name")
    private String mNickName;

    /** 昵称 */
    @JsonProperty("nick_name_full")
    private String mNickNameFull;

    /** 昵称缩写 */
    @JsonProperty("nick_name_short")
    private String mNickNameShort;

    /** 用户来源平台*/
    @JsonProperty("source_plat")
    private String mSourcePlat;

    /** 用户邮箱*/
    @JsonProperty("email")
    private String mEmail;

    /** 用户手机号码*/
    @JsonProperty("mobile")
    private String mMobile;

    /** 用户手机号码是否已绑定*/
    @JsonProperty("isbind_mobile")
    private int mIsbindMobile;

    /** 用户邮箱是否已绑定*/
    @JsonProperty("isbind_email")
    private int mIsbindEmail;

    /** 未单独声明的其他属性*/
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 获取用户id
     * @return userId
     */
    @JsonIgnore
    public long getUid() {
        // Getters and the setter with @JsonIgnore stay out of the JSON; user_id is written from
        // the annotated field instead, and as a primitive long it is present even when unset, as
        // 0.
        return mUid;
    }

    /**
     * 设置用户id
     * @param userId 用户id
     */
    @JsonIgnore
    public void setUid(long userId) {
        this.mUid = userId;
    }

    /**
     * @return the userName
     */
    @JsonIgnore
    public String getUserName() {
        return mUserName;
    }

    /**
     * @return the mNickName
     */
    @JsonIgnore
    public String getNickName() {
        return mNickName;
    }

    /**
     * @return the mNickNameFull
     */
    @JsonIgnore
    public String getNickNameFull() {
        return mNickNameFull;
    }

    /**
     * @return the mNickNameShort
     */
    @JsonIgnore
    public String getNickNameShort() {
        return mNickNameShort;
    }

    /**
     * These getters repeat their field's key, so Jackson merges each with its field into one
     * property rather than writing it twice.
     */
    @JsonProperty("source_plat")
    public String getSourcePlat() {
        return mSourcePlat;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("mobile")
    public String getMobile() {
        return mMobile;
    }

    @JsonProperty("isbind_mobile")
    public int getIsbindMobile() {
        // Binding flags are ints; an absent key leaves 0, and NON_NULL never drops them.
        return mIsbindMobile;
    }

    @JsonProperty("isbind_email")
    public int getIsbindEmail() {
        return mIsbindEmail;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made through it alter what the next serialization
        // writes; entries are emitted as top-level keys beside the declared ones.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this for each JSON key with no matching declared property; a repeated key
        // overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }
}
