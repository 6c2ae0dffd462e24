/*
 * Pricing data for a course, bound by Jackson from JSON keys onto private fields and exposed
 * through one getter and one setter per field. Every price is held as a plain int and every date
 * as a String, exactly as received. Nothing here parses the dates, converts price units, or checks
 * that minPrice is below maxPrice or that the sale window is in order. Callers that choose which
 * price to show must make those comparisons themselves.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.model.ShareConfig;

import java.io.Serializable;
import java.util.List;

public class PriceStrategy implements Serializable {


    /**
     * Boolean flags here default to false when their keys are missing, because Jackson leaves
     * unset primitive fields at their Java default.
     */
    @JsonProperty("has_package")
    private boolean hasPackage;

    /**
     * saleType is stored as received; this class maps none of its values to a meaning.
     */
    @JsonProperty("sale_type")
    private int saleType;

    @JsonProperty("sale_price")
    private int salePrice;

    @JsonProperty("single_price")
    private int singlePrice;

    /**
     * Per-item prices as SinglePrice entries, separate from the scalar singlePrice; the two are
     * not reconciled here.
     */
    @JsonProperty("single_price_list")
    private List<SinglePrice> singlePriceList;

    /**
     * ShareConfig comes from the hermes assist model package rather than this one.
     */
    @JsonProperty("share_config")
    private ShareConfig shareConfig;

    @JsonProperty("sale_end_date")
    private String saleEndDate;

    @JsonProperty("original_price")
    private int originalPrice;

    @JsonProperty("min_price")
    private int minPrice;

    @JsonProperty("max_price")
    private int maxPrice;

    @JsonProperty("sale_begin_date")
    private String saleBeginDate;

    @JsonProperty("allow_preview")
    private boolean allowPreview;

    /**
     * customPrice is a String, unlike the int prices, and is returned unchanged.
     */
    @JsonProperty("custom_price")
    private String customPrice;

    @JsonProperty("agreement")
    private boolean agreement;

    public boolean isHasPackage() {
        return hasPackage;
    }

    public void setHasPackage(boolean hasPackage) {
        this.hasPackage = hasPackage;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public String getSaleEndDate() {
        return saleEndDate;
    }

    public void setSaleEndDate(String saleEndDate) {
        this.saleEndDate = saleEndDate;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
    }

    public int getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(int singlePrice) {
        this.singlePrice = singlePrice;
    }

    public List<SinglePrice> getSinglePriceList() {
        return singlePriceList;
    }

    public void setSinglePriceList(List<SinglePrice> singlePriceList) {
        this.singlePriceList = singlePriceList;
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public void setShareConfig(ShareConfig shareConfig) {
        this.shareConfig = shareConfig;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public boolean isAllowPreview() {
        return allowPreview;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    public String getSaleBeginDate() {
        return saleBeginDate;
    }

    public void setSaleBeginDate(String saleBeginDate) {
        this.saleBeginDate = saleBeginDate;
    }

    public String getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(String customPrice) {
        this.customPrice = customPrice;
    }

    public boolean isAgreement() {
        return agreement;
    }

    public void setAgreement(boolean agreement) {
        this.agreement = agreement;
    }
}
