/*
 * Resource kinds, each with a fixed int code read through getResLevel; the codes are not
 * contiguous.
 */
package com.nd.android.lesson.model;

public enum ResourceType {
    VIDEO(0), DOCUMENT(1),EXERCISE(9), LIVE(101),RECORD(102),GENSEE_RECORD(103);

    private int resLevel;

    private ResourceType(int resLevel) {
        this.resLevel = resLevel;
    }

    public int getResLevel() {
        return resLevel;
    }
}
