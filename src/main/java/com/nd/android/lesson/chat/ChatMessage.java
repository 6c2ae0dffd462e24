package com.nd.android.lesson.chat;

/**
 * One row of a class's chat record: who wrote it, when, and the text (HTML, as the chat view shows it).
 */
public interface ChatMessage {

    String getUserName();

    String getContent();

    long getTime();

    /** Whether the writer is the class's teacher (shown in another colour). */
    boolean isTeacher();
}
