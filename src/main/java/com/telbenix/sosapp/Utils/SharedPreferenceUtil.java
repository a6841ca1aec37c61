/*
 * Every value is a string in one private preferences file, and every getter returns an empty
 * default when its key is absent. Setters write through commit(), so the value is stored before
 * the call returns. The map request status is only read here, and clear() drops every key at once.
 */
package com.telbenix.sosapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's id, email and password in the "SOSAppPref" preferences file. The id
 * is the same one UserSessionManager holds.
 */
public class SharedPreferenceUtil {

    private static final String PREFER_NAME = "SOSAppPref";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_MAP_REQUEST_STATUS = "map_request_status";

    /**
     * Looks the file up on each call, so the class keeps no state and any Context of the app
     * reaches the same file.
     */
    private SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously and its success flag is ignored.
     */
    public void setUserId(Context context, String userId) {
        getPref(context).edit().putString(KEY_USER_ID, userId).commit();
    }

    /**
     * The empty default also comes back after clear(), so callers cannot tell "never set" from
     * "cleared".
     */
    public String getUserId(Context context) {
        return getPref(context).getString(KEY_USER_ID, "");
    }

    public void setUserEmail(Context context, String email) {
        getPref(context).edit().putString(KEY_USER_EMAIL, email).commit();
    }

    public String getUserEmail(Context context) {
        return getPref(context).getString(KEY_USER_EMAIL, "");
    }

    public void setUserPassword(Context context, String password) {
        getPref(context).edit().putString(KEY_USER_PASSWORD, password).commit();
    }

    public String getUserPassword(Context context) {
        return getPref(context).getString(KEY_USER_PASSWORD, "");
    }

    public String getMapRequestStatus(Context context) {
        return getPref(context).getString(KEY_MAP_REQUEST_STATUS, "");
    }

    /**
     * Wipes all keys in the file together, including the map request status, not only the user
     * fields.
     */
    public void clear(Context context) {
        getPref(context).edit().clear().commit();
    }
}
