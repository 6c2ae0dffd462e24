package com.nd.android.bk.qa.view.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An audio attachment of an evaluate.
 */
public class AudioVo implements Serializable {

    @JsonProperty("url")
    private String url;

    @JsonProperty("duration")
    private int duration;
}
