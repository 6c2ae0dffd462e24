/*
 * A single shared instance. castValue matches both the primitive and the boxed simple name of each
 * type.
 */
package com.nd.sdp.im.common.utils.xmlUtils.valueCaster;

/**
 * Turns XML text into a field value, chosen by the simple name of the field's type; unknown
 * types get the text itself.
 */
public enum ValueCasterFactory {
    INSTANCE;

    public Object castValue(String typeName, String value) {
        if (value == null) {
            return null;
        }
        // Parsing uses the trimmed text, so " 12 " becomes 12; non-numeric or out-of-range text,
        // e.g. "70000" for a short, throws NumberFormatException.
        String text = value.trim();
        switch (typeName) {
            case "int":
            case "Integer":
                return Integer.valueOf(text);
            case "long":
            case "Long":
                return Long.valueOf(text);
            case "short":
            case "Short":
                return Short.valueOf(text);
            case "byte":
            case "Byte":
                return Byte.valueOf(text);
            case "float":
            case "Float":
                return Float.valueOf(text);
            case "double":
            case "Double":
                return Double.valueOf(text);
            case "boolean":
            case "Boolean":
                // "1" or "true" in any case gives true; anything else, "yes" included, gives
                // false.
                return "1".equals(text) || Boolean.parseBoolean(text);
            case "char":
            case "Character":
                // Empty text gives the null character; otherwise only the first character is kept,
                // so "abc" gives 'a'.
                return text.isEmpty() ? '\0' : text.charAt(0);
            default:
                // Unknown types get the original text, untrimmed.
                return value;
        }
    }
}
