package com.nd.apm.collect.resp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

/**
 * The collector's answer to a report: a code (0 accepted), a message and the data of type T the
 * collector echoes back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionResp<T> extends MarsNetEntity {
    private int code;
    private String message;
    private java.util.List<T> data;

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

    public java.util.List<T> getData() {
        return data;
    }

    public void setData(java.util.List<T> data) {
        this.data = data;
    }
}
