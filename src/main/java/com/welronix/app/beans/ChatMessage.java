package com.welronix.app.beans;

/** One chat message between userId and otherId, sent by senderId. */
public class ChatMessage {
    private long userId;
    private long otherId;
    private long senderId;
    private String content;

    public static ChatMessage from(long userId, long otherId, long senderId, String content) {
        ChatMessage message = new ChatMessage();
        message.userId = userId;
        message.otherId = otherId;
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
