/*
 * Marks a field that RestoreUtil saves to and loads from a Bundle.
 */
package com.nd.hy.android.commons.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注需要随 Bundle 保存与恢复的字段；value 为 Bundle 中的键，缺省为字段名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Restore {

    /**
     * An empty key means the field's own name is used.
     */
    String value() default "";
}
