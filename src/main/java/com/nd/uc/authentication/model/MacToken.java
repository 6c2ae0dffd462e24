package com.nd.uc.authentication.model;

import android.text.TextUtils;

import com.nd.uc.authentication.util.DataEncryptionUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 认证信息对象
 */
public final class MacToken implements Serializable {
    private static final int MAC_KEY_ENCRYPT_TYPE_NONE = 0;
    private static final int MAC_KEY_ENCRYPT_TYPE_DEFAULT = 1;

    private static final long serialVersionUID = -7536578001020150468L;

    /** token */
    private String mStrAccessToken;

    /** access token 过期时间 */
    private Date mExpireAt;

    /** Refresh会使用到的token */
    private String mStrRefreshToken;

    /**MAC key */
    private String mStrMacKey;

    /**MAC key 加密类型*/
    private int mMacKeyEncryptType = MAC_KEY_ENCRYPT_TYPE_NONE;

    /** MAC 算法 */
    private String mStrMacAlgorithm;

    /** 服务器时间 */
    private Date mCurrentTime;

    /**
     * 获取access_token
     * @return access_token
     */
    public String getAccessToken() {
        return mStrAccessToken;
    }

    /**
     * 设置access_token
     * @param accessToken access_token
     */
    public void setAccessToken(String accessToken) {
        this.mStrAccessToken = accessToken;
    }

    /**
     * 获取access token过期时间
     * @return access token过期时间
     */
    public Date getExpireAt() {
        return mExpireAt;
    }

    /**
     * 设置access token过期时间
     * @param expireAt access token过期时间
     */
    public void setExpireAt(Date expireAt) {
        this.mExpireAt = expireAt;
    }

    /**
     * 获取refresh_token
     * @return refresh_token
     */
    public String getRefreshToken() {
        return mStrRefreshToken;
    }

    /**
     * 设置refresh_token
     * @param refreshToken refresh_token
     */
    public void setRefreshToken(String refreshToken) {
        this.mStrRefreshToken = refreshToken;
    }

    /**
     * 获取用户Mac密钥，加密保存的密钥在首次获取时解密
     * @return 用户Mac密钥
     */
    public String getMacKey() {
        if (!TextUtils.isEmpty(mStrMacKey) && mMacKeyEncryptType == MAC_KEY_ENCRYPT_TYPE_DEFAULT) {
            synchronized (this) {
                if (mMacKeyEncryptType == MAC_KEY_ENCRYPT_TYPE_DEFAULT) {
                    mStrMacKey = DataEncryptionUtil.decryptDefault(mStrMacKey);
                    mMacKeyEncryptType = MAC_KEY_ENCRYPT_TYPE_NONE;
                }
            }
        }
        return mStrMacKey;
    }

    /**
     * 设置用户Mac密钥
     * @param macKey 用户Mac密钥
     */
    public void setMacKey(String macKey) {
        this.mStrMacKey = macKey;
    }

    /**
     * 设置用户Mac密钥
     * @param macKey 用户Mac密钥
     * @param encryptType 加密类型
     */
    public void setMacKey(String macKey, int encryptType) {
        this.mStrMacKey = macKey;
        this.mMacKeyEncryptType = encryptType;
    }
    /**
     * 获取用户Mac计算时所使用的算法名称
     * @return 用户Mac计算时所使用的算法名称
     */
    public String getMacAlgorithm() {
        return mStrMacAlgorithm;
    }

    /**
     * 设置用户Mac计算时所使用的算法名称
     * @param macAlgorithm 用户Mac计算时所使用的算法名称
     */
    public void setMacAlgorithm(String macAlgorithm) {
        this.mStrMacAlgorithm = macAlgorithm;
    }

    /**
     * 获取服务器时间
     * @return 服务器时间
     */
    public Date getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * 设置服务器时间
     * @param currentTime 服务器时间
     */
    public void setCurrentTime(Date currentTime) {
        this.mCurrentTime = currentTime;
    }
}
