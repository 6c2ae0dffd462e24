package com.nd.android.lesson.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat record of the class being watched, in arrival order. The live room adds to it from the
 * room's callbacks; the chat list reads it; it is cleared when the class screen closes.
 */
public class ChatMessageManager {

    private static final ChatMessageManager INSTANCE = new ChatMessageManager();

    private final List<ChatMessage> messages = new ArrayList<>();

    public static ChatMessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addMessage(ChatMessage message) {
        messages.add(message);
    }

    /** A copy, so the list can be read while the room adds messages. */
    public synchronized List<ChatMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void clear() {
        messages.clear();
    }
}
