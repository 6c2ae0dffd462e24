/*
 * Body of an order-creation request that Jackson writes out by the keys on its private fields,
 * including the fields declared among the methods. Callers fill it through setters. setPayChannel
 * keeps payChannel and channel in step, so a direct setChannel meant to override the derived value
 * has to come after it. The two channel constants are not written out, because Jackson skips
 * static fields.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class OrderInfoRequest implements Serializable {

    @JsonProperty("user_id")
    private long userId;

    @JsonProperty("res_type")
    private int resType;

    @JsonProperty("res_id")
    private long resId;

    @JsonProperty("res_sub_ids")
    private List<Long> resSubIds;

    @JsonProperty("amount")
    private int amount;

    @JsonProperty("amount_coin")
    private int amountCoin;

    @JsonProperty("amount_gift")
    private int amountGift;

    /**
     * Default payment channel; assigning it here does not fill channel, which stays null until
     * setPayChannel or setChannel runs.
     */
    @JsonProperty("pay_channel")
    private String payChannel = "alipay";

    @JsonProperty("platform")
    private int platForm;

    @JsonProperty("user_pay_address")
    private AddressInfo addressInfo;

    @JsonProperty("user_address_id")
    private long userAddressId;

    /**
     * Starts at 1, so a request built without setNum sends num 1.
     */
    @JsonProperty("num")
    private int num = 1;


    @JsonProperty("plat_code")
    private long platCode;

    public long getResId() {
        return resId;
    }

    public void setResId(long resId) {
        this.resId = resId;
    }

    public int getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(int userCouponId) {
        this.userCouponId = userCouponId;
    }

    /**
     * Declared between the accessors but still bound to user_coupon_id like the fields above.
     */
    @JsonProperty("user_coupon_id")
    private int userCouponId;

    public void setPlatCode(long platCode) {
        this.platCode = platCode;
    }

    @JsonProperty("app_id")
    private String appId;


    @JsonProperty("channel")
    private String channel;

    /**
     * Compared against in setPayChannel; being static, they never appear in the serialized body.
     */
    public static final String WEIXIN_CHANNEL = "weixin";
    public static final String ALIPAY_CHANNEL = "alipay";

    public List<Long> getResSubIds() {
        return resSubIds;
    }

    public void setResSubIds(List<Long> resSubIds) {
        this.resSubIds = resSubIds;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    @JsonProperty("client_ip")
    private String clientIp;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmountCoin() {
        return amountCoin;
    }

    public void setAmountCoin(int amountCoin) {
        this.amountCoin = amountCoin;
    }

    public int getAmountGift() {
        return amountGift;
    }

    public void setAmountGift(int amountGift) {
        this.amountGift = amountGift;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
        // Maps weixin to the channel code wx and copies any other value as is:
        // setPayChannel("alipay") leaves channel "alipay", and setPayChannel(null) sets both
        // fields to null, since equals on the constant is false for null.
        if (WEIXIN_CHANNEL.equals(payChannel)) {
            setChannel("wx");
        } else {
            setChannel(payChannel);
        }

    }

    public int getPlatForm() {
        return platForm;
    }

    public void setPlatForm(int platForm) {
        this.platForm = platForm;
    }

    public long getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(long userAddressId) {
        this.userAddressId = userAddressId;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getPlatCode() {
        return platCode;
    }

    public int getNum() {
        return num;
    }

    public String getClientIp() {
        return clientIp;
    }
}
