package com.telbenix.sosapp.chat;

/**
 * One chat message and the id of the user who sent it.
 */
public class ChatBO {

    private String userID;
    private String message;

    public ChatBO(String userID, String message) {
        this.userID = userID;
        this.message = message;
    }

    public String getUserID() {
        return userID;
    }

    public String getMessage() {
        return message;
    }
}
