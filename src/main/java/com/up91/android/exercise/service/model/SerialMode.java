/*
 * PRACTICE has a submit action and a timer, and READING always shows results. Each check tests one
 * constant, so any added constant would answer false to all three.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;

public enum SerialMode implements Serializable {

    READING,

    PRACTICE;

    public boolean hasSubmitAction() {
        return this == PRACTICE;
    }

    public boolean showResultAlways() {
        return this == READING;
    }

    public boolean hasTimer() {
        return this == PRACTICE;
    }

}
