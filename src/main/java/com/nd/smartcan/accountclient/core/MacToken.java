package com.nd.smartcan.accountclient.core;

import android.text.TextUtils;

import com.nd.smartcan.accountclient.utils.DataEntryptionUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Mac-Token's entity.<br>
 */
public final class MacToken implements Serializable {
    
    private static final long serialVersionUID = -7536578001020150468L;
    
    /** MacKey's encrypt type: none. */
    private static final int MAC_KEY_ENCRYPT_TYPE_NONE = 0;

    /** MacKey's encrypt type: default. */
    private static final int MAC_KEY_ENCRYPT_TYPE_DEFAULT = 1;

    private String mStrAccessToken;
    private Date mExpireAt;
    private String mStrRefreshToken;
    private String mStrMacKey;
    private String mStrMacAlgorithm;
    private Date mCurrentTime;

    /**
     * A key is treated as plain text unless set through the two-argument setMacKey with the
     * default encrypt type.
     */
    private int mMacKeyEncryptType = MAC_KEY_ENCRYPT_TYPE_NONE;

    /**
     * ## Get Access-Token.
     *
     * @return Access-Token.
     */
    public String getAccessToken() {
        return mStrAccessToken;
    }

    /**
     * ## Set Access-Token.
     *
     * @param strAccessToken
     *            Access-Token.
     */
    public void setAccessToken(String strAccessToken) {
        mStrAccessToken = strAccessToken;
    }

    /**
     * ## Get expired time.
     *
     * @return Expired time.
     */
    public Date getExpireAt() {
        return mExpireAt;
    }

    /**
     * ## Set expired time.
     *
     * @param expireAt
     *            Expired time.
     */
    public void setExpireAt(Date expireAt) {
        mExpireAt = expireAt;
    }

    /**
     * ## Get Refresh-Token.
     *
     * @return Refresh-Token.
     */
    public String getRefreshToken() {
        return mStrRefreshToken;
    }

    /**
     * ## Set Refresh-Token.
     *
     * @param strRefreshToken
     *            Refresh-Token.
     */
    public void setRefreshToken(String strRefreshToken) {
        mStrRefreshToken = strRefreshToken;
    }

    /**
     * ## Get mac-key.
     *
     * @return Mac-key.
     */
    @SuppressWarnings("nls")
    public String getMacKey() {
        // Decryption runs at most once: the first read replaces the stored key with its decrypted
        // form and marks it plain, so later reads return it directly.
        if (!TextUtils.isEmpty(mStrMacKey) && MAC_KEY_ENCRYPT_TYPE_DEFAULT == mMacKeyEncryptType) {
            synchronized (this) {
                // Checked again inside the lock so two threads reading at once cannot decrypt an
                // already decrypted key.
                if (MAC_KEY_ENCRYPT_TYPE_DEFAULT == mMacKeyEncryptType) {
                    mStrMacKey = DataEntryptionUtils.decryptStr(mStrMacKey);
                    mMacKeyEncryptType = MAC_KEY_ENCRYPT_TYPE_NONE;
                }
            }
        }
        return mStrMacKey;
    }

    /**
     * ## Set mac-key.
     *
     * @param strMacKey
     *            Mac-key.
     */
    public void setMacKey(String strMacKey) {
        // Leaves the encrypt type unchanged, so after a key was set as encrypted and not yet read,
        // a plain key set here would still be decrypted on the next read.
        mStrMacKey = strMacKey;
    }

    /**
     * ## Set mac-key.
     *
     * @param strMacKey
     *            Mac-key.
     * @param macKeyEncryptType
     *            Encrypt type.
     */
    public void setMacKey(String strMacKey, int macKeyEncryptType) {
        mStrMacKey = strMacKey;
        // An empty or null key is never decrypted, even when the type says it is encrypted.
        mMacKeyEncryptType = macKeyEncryptType;
    }

    /**
     * ## Get mac-key's encrypt method.
     *
     * @return Mac-key's encrypt method.
     */
    public String getMacAlgorithm() {
        return mStrMacAlgorithm;
    }

    /**
     * ## Set mac-key's encrypt method.
     *
     * @param strMacAlgorithm
     *            Mac-key's encrypt method.
     */
    public void setMacAlgorithm(String strMacAlgorithm) {
        mStrMacAlgorithm = strMacAlgorithm;
    }

    /**
     * ## Get current server time.
     *
     * @return Current server time.
     */
    public Date getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * ## Set current server time.
     *
     * @param currentTime
     *            Current server time.
     */
    public void setCurrentTime(Date currentTime) {
        this.mCurrentTime = currentTime;
    }

}
