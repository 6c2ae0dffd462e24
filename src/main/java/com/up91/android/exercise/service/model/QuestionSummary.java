/*
 * Mutable holder for a count, a list of integer ids and a position. No setter checks count or
 * position against ids, and ids stays null until it is set.
 */
package com.up91.android.exercise.service.model;

import java.util.List;

public class QuestionSummary {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private List<Integer> ids;

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
