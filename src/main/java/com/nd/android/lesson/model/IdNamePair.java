/*
 * Pairs an integer id with a name, both set once in the constructor and exposed only through
 * getters.
 */
package com.nd.android.lesson.model;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
