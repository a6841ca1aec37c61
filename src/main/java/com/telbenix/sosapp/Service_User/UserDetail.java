/*
 * Plain holder pairing a user name with a connection id.
 */
package com.telbenix.sosapp.Service_User;

public class UserDetail {
    public String UserName;

    public String ConnectionId;
}
