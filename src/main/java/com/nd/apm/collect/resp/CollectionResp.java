package com.nd.apm.collect.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

/**
 * The collector's answer to a report: a code (0 accepted) and a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionResp extends MarsNetEntity {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
