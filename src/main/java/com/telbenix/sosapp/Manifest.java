/*
 * Declares the app's custom permission name for push-notification messages.
 */
package com.telbenix.sosapp;

public final class Manifest {
    public static final class permission {
        //      For push notification
        public static final String C2D_MESSAGE = "com.telbenix.sosapp.permission.C2D_MESSAGE";
   }
}
