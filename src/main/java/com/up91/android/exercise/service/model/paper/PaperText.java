/*
 * Holds a single mutable text string exposed through a plain getter and setter.
 */
package com.up91.android.exercise.service.model.paper;

public class PaperText {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
