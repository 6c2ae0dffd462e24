package com.nd.android.lesson.util;

/**
 * Cleans text the user typed before it is sent to the server (written by r10 from the lesson callers:
 * evaluation comments, the receipt address): characters outside the Basic Multilingual Plane (emoji
 * and other 4-byte characters the servers cannot store) are dropped and the rest is trimmed, so a box
 * holding only emoji comes out empty.
 */
public final class AnswerTextHelper {

    private AnswerTextHelper() {
    }

    /** Comment text: emoji and other supplementary characters removed, then trimmed. */
    public static String filterText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)) {
                continue;
            }
            out.append(c);
        }
        return out.toString().trim();
    }

    /** A name or address field: the same cleaning as comment text. */
    public static String normalize(String text) {
        return filterText(text);
    }
}
