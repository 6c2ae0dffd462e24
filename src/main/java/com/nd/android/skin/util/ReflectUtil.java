/*
 * Reflection helpers that find a field by name anywhere in an object's class hierarchy and set it
 * regardless of its visibility.
 */
package com.nd.android.skin.util;

import java.lang.reflect.Field;

public final class ReflectUtil {

	/**
	 * Walks from the runtime class up through its superclasses and returns the first declared
	 * match. It returns null once Object is reached, so Object's own fields are never searched.
	 */
	public static Field findField(Object object, String fieldName) {
		Class clazz = object.getClass();
		while (clazz != Object.class) {
			try {
				return clazz.getDeclaredField(fieldName);
			} catch (Exception e) {
				clazz = clazz.getSuperclass();
			}

		}
		return null;
	}

	public static void setField(Object object, String fieldName, Object value) {
		Field dstField = findField(object, fieldName);
		// An unknown field makes this a silent no-op.
		if (dstField == null) return;
		try {
			dstField.setAccessible(true);
			dstField.set(object, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
