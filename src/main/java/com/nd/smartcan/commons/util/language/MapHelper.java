/*
 * Reads values from parsed JSON maps with lenient coercion: numbers, numeric strings and, for
 * ints, booleans become the requested type, and anything unreadable yields the caller's default.
 * Lists or maps of the wrong type yield null. The two LongToString methods walk nested maps and
 * lists and replace Long values with strings, changing the given structures in place.
 */
package com.nd.smartcan.commons.util.language;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Typed reads from the maps that parsed JSON gives. */
public final class MapHelper {

    private MapHelper() {
    }

    public static Object getObjectByKey(Map<String, ?> map, String key) {
        // A null map or key reads as absent, so every getter falls back to its default or to null.
        if (map == null || key == null) {
            return null;
        }
        return map.get(key);
    }

    public static String getStringValueByKey(Map<String, ?> map, String key, String defaultValue) {
        Object value = getObjectByKey(map, key);
        // Any non-null value becomes its toString, e.g. a Long 5 gives "5" and a nested map gives
        // its printed form.
        return value == null ? defaultValue : value.toString();
    }

    public static long getLongValueByKey(Map<String, ?> map, String key, long defaultValue) {
        Object value = getObjectByKey(map, key);
        if (value instanceof Number) {
            // Fractions are truncated: 3.9 gives 3.
            return ((Number) value).longValue();
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                // This second try accepts decimal and exponent text, e.g. "1.5e3" gives 1500;
                // "1e19" is larger than a long, and the cast clamps it to Long.MAX_VALUE.
                return (long) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int getIntValueByKey(Map<String, ?> map, String key, int defaultValue) {
        Object value = getObjectByKey(map, key);
        if (value instanceof Number) {
            // For a Long, intValue keeps only the low 32 bits, e.g. 4294967297L gives 1.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            // true reads as 1 and false as 0.
            return ((Boolean) value) ? 1 : 0;
        }
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            try {
                // E.g. " 12.7 " is trimmed, fails parseInt, then parses as 12.7 and is truncated
                // to 12.
                return (int) Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getListByKey(Map<String, ?> map, String key) {
        Object value = getObjectByKey(map, key);
        // Only the container type is checked and elements are cast unchecked; a value of any other
        // type gives null.
        return value instanceof List ? (List<Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMapByKey(Map<String, ?> map, String key) {
        Object value = getObjectByKey(map, key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** Turns every Long value (also in nested maps and lists) into its string, in place. */
    @SuppressWarnings("unchecked")
    public static Map mapValueLongToString(Map map) {
        if (map == null) {
            return null;
        }
        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Object value = entry.getValue();
            if (value instanceof Long) {
                // setValue replaces the value without changing the map's structure, so the
                // iteration can continue.
                entry.setValue(value.toString());
            } else if (value instanceof Map) {
                mapValueLongToString((Map) value);
            } else if (value instanceof List) {
                listMapValueLongToString((List) value);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static List listMapValueLongToString(List list) {
        if (list == null) {
            return null;
        }
        // Reads from a snapshot but writes by index into the original; set keeps the size, so the
        // indices stay aligned.
        List copy = new ArrayList(list);
        for (int i = 0; i < copy.size(); i++) {
            Object value = copy.get(i);
            if (value instanceof Long) {
                list.set(i, value.toString());
            } else if (value instanceof Map) {
                mapValueLongToString((Map) value);
            } else if (value instanceof List) {
                listMapValueLongToString((List) value);
            }
        }
        return list;
    }
}
