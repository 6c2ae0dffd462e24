package com.nd.sdp.networkmonitor.networkchange.backup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

/**
 * The IP probe's answer: the public IP of this device as the server sees it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetIPResp extends MarsNetEntity {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetIPResp{code=" + code + ", data=" + data + "}";
    }
}
