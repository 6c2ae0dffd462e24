/*
 * Top-level Jackson result for an ad request. It carries a numeric result code and message, two
 * string identifiers, a count and the parsed list of SnmiAd entries. The class only stores and
 * returns these values.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SnmiAdResult implements Serializable {
    /** 结果代码 */
    @JsonProperty("code")
    private int code;

    /** 结果消息 */
    @JsonProperty("msg")
    private String message;

    /**
     * Bound to "adcode". It is kept as a string and not interpreted here.
     */
    @JsonProperty("adcode")
    private String adcode;

    @JsonProperty("pvid")
    private String pvid;

    /**
     * Read as sent. Nothing in this class keeps it equal to the size of ads.
     */
    @JsonProperty("count")
    private int count;

    /**
     * Null when the response has no "ads" key, and possibly empty even when count is non-zero.
     */
    @JsonProperty("ads")
    private List<SnmiAd> ads;

    public void setCode(int code){
        this.code = code;
    }
    public void setMessage(String message){
        this.message = message;
    }
    public void setAdcode(String adcode){
        this.adcode = adcode;
    }
    public void setPvid(String pvid){
        this.pvid = pvid;
    }
    public void setCount(int count){
        this.count = count;
    }
    public void setAds(List<SnmiAd> ads){
        this.ads = ads;
    }
    public int getCode(){
        return this.code;
    }
    public String getMessage(){
        return this.message;
    }
    public String getAdcode(){
        return this.adcode;
    }
    public String getPvid(){
        return this.pvid;
    }
    public int getCount(){
        return this.count;
    }
    public List<SnmiAd> getAds(){
        return this.ads;
    }


}
