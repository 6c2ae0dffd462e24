/*
 * Holds one consumption flow record read from JSON and formats it for display. The time comes from
 * update_time, or from create_time when update_time is absent. Amounts are divided by 100 and
 * shown with at most two decimals.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.TimeUtil;

import java.text.DecimalFormat;

public class ConsumptionDetail {

    @JsonProperty("order_id")
    private String orderId;

    @JsonProperty("amount")
    private int amount;
    @JsonProperty("amount_coupon")
    private int amountCoupon;
    @JsonProperty("create_time")
    private String createTime;
    @JsonProperty("update_time")
    private String updateTime;

    @JsonProperty("flow_type")
    private int flowType;//0表收益、1表支出

    @JsonProperty("res_title")
    private String resTitle;
    @JsonProperty("user_coupon_id")
    private int userCouponId;
    @JsonProperty("user_coupon_title")
    private String userCouponTitle;

    /**
     * Overwritten on each call to the matching display getter.
     */
    private String displayAmount;
    private String displayAmountCoupon;

    public String getOrderId() {
        return orderId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public int getAmount() {
        return amount;
    }

    public int getAmountCoupon() {
        return amountCoupon;
    }

    /**
     * When update_time is missing, create_time is copied into updateTime, so later calls use it as
     * well.
     */
    public String getFormattedUpdateTime() {
        if (updateTime == null) {
            updateTime = createTime;
        }
        return TimeUtil.dateToString(DateUtil.format(updateTime), "yyyy-MM-dd HH:mm:ss");
    }

    public int getUserCouponId() {
        return userCouponId;
    }

    public String getUserCouponTitle() {
        return userCouponTitle;
    }

    public int getFlowType() {
        return flowType;
    }

    /**
     * The net value is amount minus amountCoupon, floored at 0, then divided by 100. flowType 0
     * gets "+" and any other value gets "-". For example, 1250 and 300 give 950, then 9.5, then
     * "+9.5", since the pattern drops trailing zeros.
     */
    public String getDisplayAmount() {
        DecimalFormat df = new DecimalFormat("##.##");
        int i = getAmount() - getAmountCoupon();
        if (i < 0) i = 0;
        double aa = (double) i / 100;
        displayAmount = df.format(aa);

        if (getFlowType() == 0) {
            displayAmount = "+"+displayAmount;
        } else {
            displayAmount = "-"+displayAmount;
        }
        return displayAmount;
    }

    /**
     * Formats only the coupon part, with no sign and no floor; for example, 300 gives "3".
     */
    public String getDisplayAmountCoupon() {
        DecimalFormat df = new DecimalFormat("##.##");
        int i = getAmountCoupon();
        double ii = (double) i / 100;
        displayAmountCoupon = df.format(ii);
        return displayAmountCoupon;
    }

}
