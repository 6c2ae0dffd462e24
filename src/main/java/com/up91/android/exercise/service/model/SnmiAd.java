/*
 * Jackson data bean for one ad entry. Each field is bound to a lowercase JSON key of the same
 * spelling. The class has no logic: setters store values and getters return them, with no checks
 * or conversion. When a key is absent, Jackson leaves the field at its Java default, so numeric
 * fields read 0 and the strings and lists stay null. Callers have to handle null lists and strings
 * themselves.
 */
package com.up91.android.exercise.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SnmiAd implements Serializable{
    @JsonProperty("action")
    private int action;

    @JsonProperty("admode")
    private String admode;

    @JsonProperty("adtype")
    private int adtype;

    @JsonProperty("apn")
    private String apn;

    @JsonProperty("aps")
    private int aps;

    @JsonProperty("desc")
    private String desc;

    @JsonProperty("em")
    private int em;

    @JsonProperty("extra")
    private String extra;

    @JsonProperty("link")
    private String link;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("page")
    private String page;

    @JsonProperty("restype")
    private String restype;

    /**
     * Declared long rather than int, unlike the other numeric fields, so large values read from
     * JSON do not overflow.
     */
    @JsonProperty("showtime")
    private long showtime;

    /**
     * Plain int read from "smarth". Nothing in this class gives it a range.
     */
    @JsonProperty("smarth")
    private int smarth;

    @JsonProperty("src")
    private String src;

    @JsonProperty("title")
    private String title;

    /**
     * Width and height are kept as plain ints with no unit or range applied here.
     */
    @JsonProperty("width")
    private int width;

    @JsonProperty("height")
    private int height;

    /**
     * Each element is a plain string. The list is null when the response omits "clickreport".
     */
    @JsonProperty("clickreport")
    private List<String> clickreport;

    /**
     * Elements are DisplayReport objects that Jackson builds from the "displayreport" array. The
     * list is null when the key is missing.
     */
    @JsonProperty("displayreport")
    private List<DisplayReport> displayreport;

    public void setAction(int action){
        this.action = action;
    }

    public void setAdmode(String admode){
        this.admode = admode;
    }

    public void setAdtype(int adtype){
        this.adtype = adtype;
    }

    public void setApn(String apn){
        this.apn = apn;
    }

    public void setAps(int aps){
        this.aps = aps;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    public void setEm(int em){
        this.em = em;
    }

    public void setExtra(String extra){
        this.extra = extra;
    }

    public void setLink(String link){
        this.link = link;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public void setPage(String page){
        this.page = page;
    }

    public void setRestype(String restype){
        this.restype = restype;
    }

    public void setShowtime(long showtime){
        this.showtime = showtime;
    }

    public void setSmarth(int smarth){
        this.smarth = smarth;
    }

    public void setSrc(String src){
        this.src = src;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setWidth(int width){
        this.width = width;
    }

    public void setHeight(int height){
        this.height = height;
    }

    /**
     * Stores the caller's list itself, so later edits to that list are visible through
     * getClickreport.
     */
    public void setClickreport(List<String> clickreport){
        this.clickreport = clickreport;
    }

    /**
     * Stores the given list by reference, like the other list setter.
     */
    public void setDisplayreport(List<DisplayReport> displayreport){
        this.displayreport = displayreport;
    }

    public int getAction(){
        return this.action;
    }

    public String getAdmode(){
        return this.admode;
    }

    public int getAdtype(){
        return this.adtype;
    }

    public String getApn(){
        return this.apn;
    }

    public int getAps(){
        return this.aps;
    }

    public String getDesc(){
        return this.desc;
    }

    public int getEm(){
        return this.em;
    }

    public String getExtra(){
        return this.extra;
    }

    public String getLink(){
        return this.link;
    }

    public String getIcon(){
        return this.icon;
    }

    public String getPage(){
        return this.page;
    }

    public String getRestype(){
        return this.restype;
    }

    public long getShowtime(){
        return this.showtime;
    }

    public int getSmarth(){
        return this.smarth;
    }

    public String getSrc(){
        return this.src;
    }

    public String getTitle(){
        return this.title;
    }

    public int getWidth(){
        return this.width;
    }

    public int getHeight(){
        return this.height;
    }

    public List<String> getClickreport(){
        return this.clickreport;
    }

    public List<DisplayReport> getDisplayreport(){
        return this.displayreport;
    }
}
