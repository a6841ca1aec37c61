/*
 * Pairs one chat text with a boolean left flag, both public fields set by the constructor.
 */
package com.telbenix.sosapp.Service_User;

public class ChatMessege {
    public boolean left;
    public String message;
    public ChatMessege(boolean left, String message) {
        super();
        this.left = left;
        this.message = message;
    }
}
