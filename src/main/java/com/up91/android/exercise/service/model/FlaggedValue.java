/*
 * Pairs a fixed label, set once in the constructor, with a selected flag that starts false until
 * setSelected changes it.
 */
package com.up91.android.exercise.service.model;

public class FlaggedValue {

    public FlaggedValue(String label) {
        this.label = label;
    }

    private String label;

    public String getLabel() {
        return this.label;
    }

    private boolean selected;

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
