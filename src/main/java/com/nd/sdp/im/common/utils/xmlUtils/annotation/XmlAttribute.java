package com.nd.sdp.im.common.utils.xmlUtils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field held in an XML attribute (name) of element tag, or in the text of element tag when the
 * element has no attributes; parent names the enclosing element ("" for the current one).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlAttribute {
    String name() default "";

    String tag() default "";

    String parent() default "";

    boolean isUrlEncode() default false;
}
