/*
 * Carries the fields of an app-market evaluation: operate type, package name, terminal and
 * version. Jackson binds each field to a snake_case JSON key.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AppMarketEvaluateCreateVO implements Serializable {
	
	/**
	 * No range is checked; any int given for operate_type or terminal is stored as is.
	 */
	@JsonProperty("operate_type")
	private int operateType;
	
	@JsonProperty("package_name")
	private String packageName;
	
	@JsonProperty("terminal")
	private int terminal;
	
	@JsonProperty("version")
	private String version;

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getTerminal() {
		return terminal;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
}
