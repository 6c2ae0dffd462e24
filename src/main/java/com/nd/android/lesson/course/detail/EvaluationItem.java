/*
 * Pairs an integer view type with a row payload; adapters pick a holder by the type and bind the
 * payload.
 */
package com.nd.android.lesson.course.detail;

public class EvaluationItem<T> {
    private int type;
    private T data;

    public EvaluationItem(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
