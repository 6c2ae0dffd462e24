/*
 * Jackson-mapped description of a single ad, with each field bound to a short JSON key by
 * @JsonProperty; the getters and setters only read and write fields. AdRequest carries a list of
 * these under "ad", and the "es" key nests an AdEs.
 */
package com.up91.android.exercise.service.model.ad;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class AdInfo implements Serializable {
	
	@JsonProperty("aic")
	private String adAic;
	/**
	 * The "api" and "ec" lists, and the "es" object, stay null when their keys are absent from the
	 * JSON, so readers must check before iterating.
	 */
	@JsonProperty("api")
	private List<String> adUrlList;
	@JsonProperty("es")
	private AdEs adEs;
	@JsonProperty("ec")
	private List<String> adEc;
	/**
	 * "act" and "at" map to primitive ints, which stay 0 when the key is missing.
	 */
	@JsonProperty("act")
	private int adAction;
	@JsonProperty("adi")
	private String adAdi;
	@JsonProperty("al")
	private String adLinkUrl;
	@JsonProperty("as")
	private String adSize;
	@JsonProperty("ast")
	private String adSubtitle;
	@JsonProperty("at")
	private int adType;
	@JsonProperty("ati")
	private String adTitle;
	@JsonProperty("dpn")
	private String adDpn;
	@JsonProperty("xs")
	private String adXs;
	
	/**
	 * Getters return the stored list and object references themselves, so changing a returned list
	 * changes this ad's data.
	 */
	public String getAdAic() {
		return adAic;
	}
	public void setAdAic(String adAic) {
		this.adAic = adAic;
	}
	public List<String> getAdUrlList() {
		return adUrlList;
	}
	public void setAdUrlList(List<String> adUrlList) {
		this.adUrlList = adUrlList;
	}
	public AdEs getAdEs() {
		return adEs;
	}
	public void setAdEs(AdEs adEs) {
		this.adEs = adEs;
	}
	public List<String> getAdEc() {
		return adEc;
	}
	public void setAdEc(List<String> adEc) {
		this.adEc = adEc;
	}
	public int getAdAction() {
		return adAction;
	}
	public void setAdAction(int adAction) {
		this.adAction = adAction;
	}
	public String getAdAdi() {
		return adAdi;
	}
	public void setAdAdi(String adAdi) {
		this.adAdi = adAdi;
	}
	public String getAdLinkUrl() {
		return adLinkUrl;
	}
	public void setAdLinkUrl(String adLinkUrl) {
		this.adLinkUrl = adLinkUrl;
	}
	public String getAdSize() {
		return adSize;
	}
	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}
	public String getAdSubtitle() {
		return adSubtitle;
	}
	public void setAdSubtitle(String adSubtitle) {
		this.adSubtitle = adSubtitle;
	}
	public int getAdType() {
		return adType;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public String getAdTitle() {
		return adTitle;
	}
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}
	public String getAdDpn() {
		return adDpn;
	}
	public void setAdDpn(String adDpn) {
		this.adDpn = adDpn;
	}
	public String getAdXs() {
		return adXs;
	}
	public void setAdXs(String adXs) {
		this.adXs = adXs;
	}
	
}
