/*
 * Holds one subtitle cue: a start time, an end time and its text, read and written through plain
 * getters and setters that check nothing.
 */
package com.nd.hy.android.video.plugins.subtitle.model;

/**
 * 字幕
 */
public class SubtitleCue {

    private int startTime;
    private int endTime;
    private String text;

    public int getStartTime() {
        return this.startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Joins the fields with colons, e.g. start 1000, end 2500, text "Hi" gives "1000:2500:Hi";
        // a null text prints as "null".
        return startTime + ":" + endTime + ":" + text;
    }
}
