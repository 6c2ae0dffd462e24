/*
 * Reads every element of a runtime annotation into a name-to-value map by reflecting on the
 * annotation proxy's invocation handler instead of calling the annotation's methods. It takes the
 * handler's private "elements" array, then each element's private "name" field and its
 * "validateValue" method. The reflective handles are looked up once and kept in static fields, and
 * any lookup failure propagates as the declared Exception.
 */
package com.nd.android.commons.bus.inner.reader;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * 读取运行时注解上面的属性值。
 */
public class AnnotationElementsReader {

    /**
     * Cached after the first lookup, so every later annotation is assumed to use the same handler
     * and element classes.
     */
    private static Field elementsField;
    private static Field nameField;
    private static Method validateValueMethod;

    public static HashMap<String, Object> getElements(Annotation ann) throws Exception {
        HashMap<String, Object> dataMap = new HashMap<>();

        InvocationHandler h = Proxy.getInvocationHandler(ann);

        if (elementsField == null) {
            elementsField = h.getClass().getDeclaredField("elements");
            elementsField.setAccessible(true);
        }

        Object[] elements = (Object[]) elementsField.get(h);

        for (Object o : elements) {
            if (nameField == null) {
                Class<?> cls = o.getClass();
                nameField = cls.getDeclaredField("name");
                nameField.setAccessible(true);

                validateValueMethod = cls.getDeclaredMethod("validateValue");
                validateValueMethod.setAccessible(true);
            }

            String name = (String) nameField.get(o);
            Object value = validateValueMethod.invoke(o);
            dataMap.put(name, value);
        }

        return dataMap;
    }
}
