/*
 * Carries the done, right and total counts of an exercise as plain bean properties; nothing here
 * relates the three values to each other.
 */
package com.up91.android.exercise.service.model;

import java.io.Serializable;

/**
 * Done/right/total counts of an exercise.
 */
public class ExerciseStatus implements Serializable {
    private int done;
    private int right;
    private int total;

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
