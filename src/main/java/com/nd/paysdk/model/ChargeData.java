package com.nd.paysdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The charge the app's server returns for an order (JSON); its ChargeInfo names the channel and
 * carries the channel's pay parameters and the signature.
 */
public class ChargeData {
    @SerializedName("ChargeInfo")
    private ChargeInfo chargeInfo;

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }
}
