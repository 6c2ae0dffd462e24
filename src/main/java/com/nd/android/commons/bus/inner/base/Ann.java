package com.nd.android.commons.bus.inner.base;

import com.nd.android.commons.bus.inner.reader.AnnotationElementsReader;

import java.lang.annotation.Annotation;
import java.util.HashMap;

/**
 * An annotation read once into a map of its elements (through AnnotationElementsReader); when that
 * read fails, subclasses fall back to the annotation's own accessors.
 */
public abstract class Ann<T extends Annotation> {
    protected final T ann;
    private HashMap<String, Object> elements;

    protected Ann(T ann) {
        this.ann = ann;
        try {
            elements = AnnotationElementsReader.getElements(ann);
        } catch (Exception e) {
            elements = null;
        }
    }

    protected boolean hackSuccess() {
        return elements != null;
    }

    protected Object getElement(String name) {
        return elements == null ? null : elements.get(name);
    }

    protected void cleanup() {
        elements = null;
    }
}
