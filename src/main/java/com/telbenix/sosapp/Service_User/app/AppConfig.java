/*
 * Holds the server endpoint URLs for login and registration as public, non-final static strings.
 */
package com.telbenix.sosapp.Service_User.app;

/**
 * Contains API links
 */
public class AppConfig {
    // Server URLs
    public static String URL_LOGIN = "https://192.168.0.102/android_login_api/login.php";
    public static String URL_REGISTER = "https://192.168.1.201/SOSWebApi/api/sos/PostRegistration";

}
