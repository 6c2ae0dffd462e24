package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of a price strategy's single price list; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SinglePrice implements Serializable {
}
