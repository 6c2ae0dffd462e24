/*
 * Holds the settings for one third-party login: app key, redirect URL, scope, platform type, app
 * secret and extra info. The object is serializable and mutable. Values are gathered through the
 * nested LoginParamBuilder, whose chained setters each return the builder so they can be called in
 * any order before build(). The interface setters allow changes afterwards, and any field never
 * set stays null.
 */
package com.nd.smartcan.accountclient.thirdLogin.common;

import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdLoginParam;

import java.io.Serializable;

/**
 * <ul>
 * 第三方登录参数设置类
 * </ul>
 */
public final class ThirdLoginParam implements IThirdLoginParam, Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds; changing it
	 * makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7466650965135996852L;
	
	private String mstrAppKey;
	private String mstrRedirectURL;
	private String mstrScope;
	private String mstrThirdPlatFormType;
	private String mstrAppSecret;
	private String mExtraInfo;

	
	/**
	 * Copies each builder field once, so later calls on the builder do not affect this instance.
	 */
	public ThirdLoginParam(LoginParamBuilder loginParamBuilder) {
		mstrAppKey = loginParamBuilder.mstrAppKey;
		mstrRedirectURL = loginParamBuilder.mstrRedirectURL;
		mstrScope = loginParamBuilder.mstrScope;
		mstrThirdPlatFormType = loginParamBuilder.mstrThirdPlatFormType;
		mstrAppSecret = loginParamBuilder.mstrAppSecret;
		mExtraInfo = loginParamBuilder.mExtraInfo;
	}

	@Override
	public String getAppKey() {
		return mstrAppKey;
	}

	@Override
	public String getRedirectURL() {
		return mstrRedirectURL;
	}

	@Override
	public String getScope() {
		return mstrScope;
	}

	@Override
	public String getPlatformType() {
		return mstrThirdPlatFormType;
	}

	@Override
	public String getAppSecret() {
		return mstrAppSecret;
	}

	@Override
	public String getExtraInfo() {
		return mExtraInfo;
	}

	@Override
	public void setAppKey(String strAppKey) {
		mstrAppKey = strAppKey;		
	}

	@Override
	public void setRedirectURL(String strRedirectURL) {
		mstrRedirectURL = strRedirectURL;		
	}

	@Override
	public void setScope(String strScope) {
		mstrScope = strScope;		
	}

	@Override
	public void setThirdPlatFormType(String strPlatFormType) {
		// Writes the same field that getPlatformType returns and that the builder's
		// setPlatFormType fills.
		mstrThirdPlatFormType = strPlatFormType;		
	}

	@Override
	public void setAppSecret(String strAppSecret) {
		mstrAppSecret = strAppSecret;		
	}

	@Override
	public void setExtraInfo(String strExtraInfo) {
		mExtraInfo = strExtraInfo;		
	}
	
	/**
	 * 第三方登陆参数设置构造器
	 */
	public final static class LoginParamBuilder{
		/**
		 * Mirrors the outer fields one to one; the outer constructor reads these directly.
		 */
		private String mstrAppKey;
		private String mstrRedirectURL;
		private String mstrScope;
		private String mstrThirdPlatFormType;
		private String mstrAppSecret;
		private String mExtraInfo;
		
		public LoginParamBuilder setAppKey(String strAppKey) {
			this.mstrAppKey = strAppKey;
			return this;
		}
		
		public LoginParamBuilder setRedirectURL(String strRedirectURL) {
			this.mstrRedirectURL = strRedirectURL;
			return this;
		}
		
		public LoginParamBuilder setScope(String strScope) {
			this.mstrScope = strScope;
			return this;
		}
		
		public LoginParamBuilder setPlatFormType(String strPlatFormType) {
			this.mstrThirdPlatFormType = strPlatFormType;
			return this;
		}
		
		public LoginParamBuilder setAppSecret(String strAppSecret) {
			this.mstrAppSecret = strAppSecret;
			return this;
		}
		
		public LoginParamBuilder setExtraInfo(String strExtraInfo) {
			this.mExtraInfo = strExtraInfo;
			return this;
		}
		
		/**
		 * Each call creates a new, independent instance from the builder's current values, so one
		 * builder can produce several params.
		 */
		public ThirdLoginParam build() {
			return new ThirdLoginParam(this);
		}
	}
}
