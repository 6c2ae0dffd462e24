package com.nd.hy.android.hermes.assist.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Error body of the app's services: {"code": "...", "message": "..."}; the failing url is added
 * by the caller. Code "200" (an empty body of a good answer) is no error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorEntry implements Serializable {
    @JsonProperty("code")
    private String code;
    @JsonProperty("message")
    private String message;
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void throwExceptionIfError() throws BizException {
        if (code != null && !code.isEmpty() && !"200".equals(code)) {
            throw new BizException(message != null ? message : code);
        }
    }
}
