// Stand-in for ActiveAndroid's @Column (library fork not served by any registry): a persisted field.
// isJsonText stores the value as JSON text; collection/element give the types to read it back.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ForeignKeyAction {
        SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION
    }

    /** column name; empty means the field name */
    String name() default "";

    boolean index() default false;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    boolean isJsonText() default false;

    Class<?> collection() default Void.class;

    Class<?> element() default Void.class;
}
