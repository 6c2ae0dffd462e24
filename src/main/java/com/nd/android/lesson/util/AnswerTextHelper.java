package com.nd.android.lesson.util;

/**
 * Text rules for typed answers and comments: characters outside the basic plane (emoji and the
 * like) are kept as {@code \\uXXXX} escapes when an answer is sent, turned back when an escaped
 * answer is read, and dropped from comments. Ordinary text passes through unchanged.
 */
public final class AnswerTextHelper {

    private AnswerTextHelper() {
    }

    /** An answer holding {@code \\uXXXX} escapes. */
    public static boolean isEncodedAnswer(String answer) {
        return answer != null && answer.matches("(?s).*\\\\u[0-9a-fA-F]{4}.*");
    }

    /** Turns the {@code \\uXXXX} escapes of an answer back into characters. */
    public static String decodeAnswer(String answer) {
        if (answer == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(answer.length());
        int i = 0;
        while (i < answer.length()) {
            if (i + 6 <= answer.length() && answer.charAt(i) == '\\' && answer.charAt(i + 1) == 'u'
                    && answer.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(answer.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(answer.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /** Text holding characters outside the basic plane. */
    public static boolean needsConversion(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isSurrogate(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Writes the characters outside the basic plane as {@code \\uXXXX} escapes. */
    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static boolean needsFormat(String text) {
        return needsConversion(text);
    }

    public static String format(String text) {
        return convert(text);
    }

    /** Drops the characters outside the basic plane. */
    public static String filterText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSurrogate(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Text without leading and trailing blanks. */
    public static String normalize(String text) {
        return text == null ? null : text.trim();
    }
}
