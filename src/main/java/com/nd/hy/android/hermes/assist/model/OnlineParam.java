/*
 * Bound by Jackson from the capitalised "ParamName" and "ParamValue" keys. Other keys in each
 * entry are ignored.
 */
package com.nd.hy.android.hermes.assist.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** One online parameter: a name and its value, as the server lists them. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OnlineParam implements Serializable {
    @JsonProperty("ParamName")
    private String paramName;
    @JsonProperty("ParamValue")
    private String paramValue;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    @Override
    public String toString() {
        // For logging: a parameter "share_config" with value "1" prints as
        // OnlineParam{share_config=1}.
        return "OnlineParam{" + paramName + "=" + paramValue + '}';
    }
}
