/*
 * Pairs a reflected field with its XML annotation and a consumed flag. The encoders and decoders
 * set the flag once they have written or read the field, and later visits in the same tree walk
 * skip it.
 */
package com.nd.sdp.im.common.utils.xmlUtils;

import android.support.annotation.NonNull;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class XmlField {

    private boolean mIsConsumed = false;
    private final Field mField;
    private Annotation mAnnotation;

    public XmlField(@NonNull Field field, @NonNull Annotation annotation) {
        mField = field;
        mAnnotation = annotation;
    }

    public boolean isConsumed() {
        return mIsConsumed;
    }

    public void setIsConsumed(boolean isConsumed) {
        mIsConsumed = isConsumed;
    }

    public Field getField() {
        return mField;
    }

    public Annotation getAnnotation() {
        return mAnnotation;
    }

    /**
     * The new pair has its consumed flag cleared, whatever this one's flag is.
     */
    public XmlField copy() {
        return new XmlField(mField, mAnnotation);
    }
}
