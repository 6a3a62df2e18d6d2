/*
 * Holds one chat message's sender id and text; from builds a message from the sender id and
 * content it is given.
 */
package com.welronix.app.beans;

public class ChatMessage {
    private long senderId;
    private String content;

    public static ChatMessage from(long userId, long otherId, long senderId, String content) {
        ChatMessage message = new ChatMessage();
        message.senderId = senderId;
        message.content = content;
        return message;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }
}
