/*
 * Serializable wrapper whose only field, a list of strings, is read from the JSON key "0"; AdInfo
 * holds one of these under its "es" key.
 */
package com.up91.android.exercise.service.model.ad;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class AdEs implements Serializable{

	@JsonProperty("0")
	private ArrayList<String> adDisplayUrlList;
	
	public ArrayList<String> getAdDisplayUrlList() {
		return adDisplayUrlList;
	}

	public void setAdDisplayUrlList(ArrayList<String> adDisplayUrlList) {
		this.adDisplayUrlList = adDisplayUrlList;
	}
	
}
