/*
 * Pairs an application type id with its display title. The JSON keys id and title map to appType
 * and typeName, and only the constructor or deserialization sets them.
 */
package com.nd.android.lesson.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 应用类型
 */
public class CourseType implements Serializable {
    @JsonProperty("id")
    private int appType;

    @JsonProperty("title")
    private String typeName;

    /**
     * No-argument constructor so Jackson can create the object before filling the annotated
     * fields.
     */
    public CourseType() {

    }

    public CourseType(int appType, String typeName) {
        this.appType = appType;
        this.typeName = typeName;
    }

    public int getAppType() {
        return appType;
    }

    public String getTypeName() {
        return typeName;
    }
}
