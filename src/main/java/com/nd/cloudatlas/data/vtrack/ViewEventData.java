package com.nd.cloudatlas.data.vtrack;

/**
 * One value a tracked view event carries: its name, and the id name of the view (within the
 * clicked view's screen) whose text is the value.
 */
public class ViewEventData {
    private String name;
    private String path;

    public ViewEventData() {
    }

    public ViewEventData(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
