/*
 * Immutable pair of a third-party user id and access token, made only through LoginInfoBuilder;
 * build copies the builder's current values, so one builder can produce several instances, and any
 * field that was never set stays null.
 */
package com.nd.smartcan.accountclient.thirdLogin.common;

import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdPlatformLoginInfo;

import java.io.Serializable;

/**
 * The third-party platform's user (open id) and access token, kept with the current user.
 */
public final class ThirdPlatformLoginInfo implements IThirdPlatformLoginInfo, Serializable {
    private static final long serialVersionUID = 1L;

    private final String mUserID;
    private final String mAccessToken;

    /**
     * Private, so the nested builder is the only way to create instances.
     */
    private ThirdPlatformLoginInfo(LoginInfoBuilder builder) {
        mUserID = builder.mUserID;
        mAccessToken = builder.mAccessToken;
    }

    @Override
    public String getUserID() {
        return mUserID;
    }

    @Override
    public String getAccessToken() {
        return mAccessToken;
    }

    public static class LoginInfoBuilder {
        private String mUserID;
        private String mAccessToken;

        /**
         * Returns the builder so setters chain, e.g. setUserID(id).setAccessToken(token).build().
         */
        public LoginInfoBuilder setUserID(String userID) {
            mUserID = userID;
            return this;
        }

        public LoginInfoBuilder setAccessToken(String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public ThirdPlatformLoginInfo build() {
            return new ThirdPlatformLoginInfo(this);
        }
    }
}
