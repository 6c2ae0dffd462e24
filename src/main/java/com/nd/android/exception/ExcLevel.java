/*
 * Three severity levels whose toString gives the lowercase text stored and queried.
 */
package com.nd.android.exception;

public enum ExcLevel {
    WARN("warn"), ERROR("error"), FATAL("fatal");

    private String level;

    ExcLevel(String level){
        this.level = level;
    }

    @Override
    public String toString() {
        return level;
    }
}
