package com.telbenix.sosapp.Service_User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

/**
 * Wraps the "AndroidExamplePref" preferences file, which holds the login flag, the user type and
 * id, and two notification counters.
 */
public class UserSessionManager {
    
    SharedPreferences pref;
     

    SharedPreferences.Editor editor;
    Context _context;
    // Only this app can read the file.
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared pref file name
    private static final String PREFER_NAME = "AndroidExamplePref";
    
    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    
    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "usertype";

    public static final String KEY_ID="id";
    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";
    
    
    // Constructor
    public UserSessionManager(Context context){
        this._context = context;
        // The editor is created once here and reused by the login methods. The notification
        // setters replace both pref and editor.
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    
    /**
     * Create login session
     * */
    public void createUserLoginSession(String id,String usertype){
        // Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);
         
        // Storing name in pref
        editor.putString(KEY_NAME, usertype);
         
        // Storing id in pref

        editor.putString(KEY_ID, id);

        
        // commit changes
        editor.commit();
    }   
    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * and return true, else return false
     * */
    public boolean checkLogin(){
        // Check login status
        boolean flag = false;

        // Returns true when LoginActivity was started, so the caller can stop its own flow. False
        // means a session exists.
        if(!this.isUserLoggedIn()){
             
            // user is not logged in redirect him to Login Activity
            Log.d("UserSession","Start The User Session Login Activity");
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, which is set above.
            _context.startActivity(i);
            flag = true;

     
        }
        return flag;
    }
     
     
    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Both values are null when nothing has been stored yet, for example before
        // createUserLoginSession or after logoutUser.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
         user.put(KEY_ID, pref.getString(KEY_ID, null));
        
        // return user
        return user;
    }
     
    
     
    /**
     * Clear session details
     * */
    public void logoutUser(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString("", null));
         user.put(KEY_ID, pref.getString("", null));
        // Clearing all data from Shared Preferences
        editor.putBoolean(IS_USER_LOGIN, false);
        // The editor applies clear() before any puts in the same commit. As a result, the false
        // login flag is kept, while every other key is removed, including both notification
        // counts.
        editor.clear();
        editor.commit();
         
        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         
        // Staring Login Activity
        _context.startActivity(i);
       
    }

     
    // Check for login
    public boolean isUserLoggedIn(){
        // Returns false when the flag has never been written.
        return pref.getBoolean(IS_USER_LOGIN, false);
    }


    /* Notification Methods */

    public static final String PREFS_APP_NOTIFICATION_KEY = "APP_NOTIFICATION";
    public static final String PREFS_CHAT_NOTIFICATION_KEY = "CHAT_NOTIFICATION";

    public void setAppNotificationCount(int _count){
        pref = _context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        editor  = pref.edit();
        // apply() writes to disk asynchronously, unlike commit() in the login methods. A read
        // straight after this call still sees the new count in memory.
        editor.putInt(PREFS_APP_NOTIFICATION_KEY, _count).apply();
    }

    public int getAppNotificationCount(){
        // Returns 0 when the count was never set or after logoutUser cleared it.
        return pref.getInt(PREFS_APP_NOTIFICATION_KEY,0);
    }

    public void setChatNotificationCount(int _chatCount){
        pref = _context.getSharedPreferences( PREFER_NAME, Context.MODE_PRIVATE);
        editor  = pref.edit();
        editor.putInt(PREFS_CHAT_NOTIFICATION_KEY, _chatCount).apply();
    }

    public int getChatNotificationCount(){
        return pref.getInt(PREFS_CHAT_NOTIFICATION_KEY,0);
    }

    /*end of notification methods */
   
}
