/*
 * Immutable holder of one text string, set once in the constructor.
 */
package com.nd.hy.android.hermes.assist.model;

public class TextValue {

    private String text;


    public TextValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
