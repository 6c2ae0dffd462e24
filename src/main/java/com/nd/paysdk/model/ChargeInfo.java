/*
 * Holds the fields of a charge as parsed by Gson, each read from the JSON key named in its
 * @SerializedName annotation and returned unchanged by its getter. The class has no setters or
 * constructor, so Gson fills the fields by reflection, and a key missing from the JSON leaves its
 * field null.
 */
package com.nd.paysdk.model;

import com.google.gson.annotations.SerializedName;

public class ChargeInfo {
    /**
     * Keys are case-sensitive and must match the capitalised names exactly, so a payload key
     * "payParams" would not fill this field.
     */
    @SerializedName("PayParams")
    private String PayParams;
    @SerializedName("PublicKey")
    private String PublicKey;
    @SerializedName("Sign")
    private String Sign;
    @SerializedName("Channel")
    private String Channel;
    @SerializedName("OrderNo")
    private String OrderNo;
    @SerializedName("Amount")
    private String Amount;
    @SerializedName("ClientIp")
    private String ClientIp;
    @SerializedName("Subject")
    private String Subject;
    @SerializedName("Body")
    private String Body;
    @SerializedName("TimeExpire")
    private String TimeExpire;
    @SerializedName("Remark")
    private String Remark;
    @SerializedName("Component")
    private String Component;

    public String getPayParams() {
        return PayParams;
    }

    public String getPublicKey() {
        return PublicKey;
    }

    public String getSign() {
        return Sign;
    }

    public String getChannel() {
        return Channel;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public String getAmount() {
        return Amount;
    }

    public String getClientIp() {
        return ClientIp;
    }

    public String getSubject() {
        return Subject;
    }

    public String getBody() {
        return Body;
    }

    public String getTimeExpire() {
        return TimeExpire;
    }

    public String getRemark() {
        return Remark;
    }

    public String getComponent() {
        return Component;
    }
}
