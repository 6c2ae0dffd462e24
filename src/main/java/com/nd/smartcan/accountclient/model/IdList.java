/*
 * Serializable JSON wrapper that holds a list of IDs under the key "ids". The list starts empty,
 * and the getter hands out that same instance.
 */
package com.nd.smartcan.accountclient.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ID列表
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class IdList implements Serializable {

    private static final long serialVersionUID = 5820215241620271944L;

    /**
     * ID列表
     */
    @JsonProperty("ids")
    private List<Long> ids;

    /**
     * 构造函数
     */
    public IdList() {
        ids = new ArrayList<Long>();
    }

    /**
     * @return the ids
     */
    @JsonIgnore
    public List<Long> getIds() {
        // Returns the internal list itself, so changes made by callers alter this object.
        return ids;
    }

}
