/*
 * Base for named values with a description, both fixed at construction; toString returns only the
 * name, so instances print as their name.
 */
package com.nd.smartcan.core.restful;

/** A named value with a description (media types, encodings). */
public abstract class Metadata {
    private final String name;
    private final String description;

    public Metadata(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }
}
