/*
 * Kinds of resource a report can concern; getTypeName returns the name of its argument, not of the
 * receiver.
 */
package com.nd.hy.android.error.log.model;

public enum ResourceType {
    VIDEO,DOCUMENT;

    public String getTypeName(ResourceType type){
        switch (type){
            case VIDEO:
                return "VIDEO";
            case DOCUMENT:
                return "DOCUMENT";
            default:
                return "";
        }
    }
}
