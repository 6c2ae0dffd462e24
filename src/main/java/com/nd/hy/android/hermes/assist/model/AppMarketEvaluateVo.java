/*
 * A Jackson-bound record; ignoreUnknown lets extra fields in the server's answer pass without
 * failing the parse.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The user's last app-store evaluation record: operate type 1 evaluated, 2 gave up. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppMarketEvaluateVo implements Serializable {
    /**
     * An absent field leaves 0, which is neither 1 nor 2, so such a record reads as neither
     * evaluated nor given up.
     */
    @JsonProperty("operate_type")
    private int operateType;
    /**
     * Kept as the raw string from the server; no date format is parsed here.
     */
    @JsonProperty("create_time")
    private String createTime;

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
