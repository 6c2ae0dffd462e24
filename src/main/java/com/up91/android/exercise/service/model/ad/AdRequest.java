/*
 * Jackson-mapped ad response: an int under "res", a string under "mg", the ad count under "co" and
 * the AdInfo list under "ad".
 */
package com.up91.android.exercise.service.model.ad;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class AdRequest implements Serializable {
	
	@JsonProperty("res")
	private int resResult;
	@JsonProperty("mg")
	private String errorMsg;
	/**
	 * The count is taken as sent; nothing compares it with the size of adInfoList, which is null
	 * when "ad" is absent.
	 */
	@JsonProperty("co")	// 广告个数
	private int adCount;
	@JsonProperty("ad")
	private List<AdInfo> adInfoList;
	
	public int getResResult() {
		return resResult;
	}

	public void setResResult(int resResult) {
		this.resResult = resResult;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public List<AdInfo> getAdInfoList() {
		return adInfoList;
	}

	public void setAdInfoList(List<AdInfo> adInfoList) {
		this.adInfoList = adInfoList;
	}
	
}
