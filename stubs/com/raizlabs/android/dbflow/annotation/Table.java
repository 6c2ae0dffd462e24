/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves. Only what the project
 * calls, doing the real work over Android SQLite: tables made from the annotations, save, delete,
 * select all, transactions.
 */
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    String name() default "";
}
