package com.nd.smartcan.frame.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** Which fields of a list response identify (key) and order (sort) the records. */
public class ResponseField {
    @JsonProperty("key_field")
    private String keyField;

    @JsonProperty("sort_field")
    private String sortField;

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }
}
