/*
 * JSON model for a captcha, mapping the short keys t and f to an ID and a relative image path.
 * getUrl prefixes that path with the CaptchaBaseUrl argument from GlobalHttpConfig, read again on
 * every call.
 */
package com.nd.smartcan.accountclient.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

/**
 * 验证码模型
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Captcha {

    /**
     * 验证码ID
     */
    @JsonProperty("t")
    private String tId;
    /**
     * 验证码Url
     */
    @JsonProperty("f")
    private String url;

    /**
     * @return the id
     */
    @JsonIgnore
    public String getTId() {
        return tId;
    }

    /**
     * @return URL
     */
    @JsonIgnore
    public String getUrl() {
        // With no configured base URL the prefix is empty. A null url is rendered as the text
        // "null" by string concatenation.
        return this.getCaptchaBaseUrl() + this.url;
    }

    private String getCaptchaBaseUrl() {
        String captchaBaseUrl = "";
        Object baseUrl = GlobalHttpConfig.getArgument("CaptchaBaseUrl");
        if (null != baseUrl) {
            captchaBaseUrl = baseUrl.toString();
        }
        return captchaBaseUrl;
    }

}
