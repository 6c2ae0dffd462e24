/*
 * Copies fields marked with Restore between an object and a Bundle by reflection. restoreFields
 * collects the fields from the class and its superclasses, and keyOf picks each Bundle key.
 * saveState writes through putValue, which chooses the Bundle put method from the value's runtime
 * type. loadState sets the fields back from the Bundle.
 */
package com.nd.hy.android.commons.data;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 按 {@link Restore} 注解把对象的字段存入 Bundle，或从 Bundle 读回
 */
public final class RestoreUtil {

    private static final String TAG = "RestoreUtil";

    private RestoreUtil() {
    }

    /**
     * 把 owner 中带 @Restore 的字段存入 outState
     */
    public static void saveState(Bundle outState, Object owner) {
        if (outState == null || owner == null) {
            return;
        }
        for (Field field : restoreFields(owner.getClass())) {
            try {
                Object value = field.get(owner);
                // A null field value removes the key, so a value saved earlier does not come back
                // on load.
                putValue(outState, keyOf(field), value);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "cannot save " + field, e);
            }
        }
    }

    /**
     * 从 state 读取 owner 中带 @Restore 的字段；state 中没有的键保持原值
     */
    public static void loadState(Bundle state, Object owner) {
        if (state == null || owner == null) {
            return;
        }
        for (Field field : restoreFields(owner.getClass())) {
            String key = keyOf(field);
            if (!state.containsKey(key)) {
                continue;
            }
            Object value = state.get(key);
            // A null stored value cannot be set into a primitive field, so that field keeps its
            // current value.
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                // A value the field type cannot take, such as a Long for an int field, is logged
                // and skipped.
                field.set(owner, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.w(TAG, "cannot restore " + field + " from " + value, e);
            }
        }
    }

    private static String keyOf(Field field) {
        String key = field.getAnnotation(Restore.class).value();
        // For @Restore int page the key is page, while @Restore("p") int page uses p.
        return key.isEmpty() ? field.getName() : key;
    }

    private static List<Field> restoreFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come first. When two fields share a key, save keeps whichever was put
        // last, and load gives both fields the same value.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Restore.class)) {
                    // Needed so private fields can be read and written.
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static void putValue(Bundle b, String key, Object value) {
        if (value == null) {
            b.remove(key);
        } else if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            b.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            b.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            b.putString(key, (String) value);
        } else if (value instanceof Float) {
            b.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            b.putDouble(key, (Double) value);
        } else if (value instanceof Short) {
            b.putShort(key, (Short) value);
        } else if (value instanceof Byte) {
            b.putByte(key, (Byte) value);
        } else if (value instanceof Character) {
            b.putChar(key, (Character) value);
        } else if (value instanceof Bundle) {
            // Bundle is tested before Parcelable, which it implements, and String before
            // Serializable, so each type gets its specific put method.
            b.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            b.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            b.putSerializable(key, (Serializable) value);
        } else {
            // Values of any other type are not saved, and an earlier value under that key stays in
            // the Bundle.
            Log.w(TAG, "value of " + key + " can't be saved: " + value.getClass());
        }
    }
}
