package com.telbenix.sosapp.Utils;

import android.widget.EditText;

/**
 * Checks what the user typed before it is sent.
 */
public class UserInfoValidatorUtil {

    /**
     * False, with an error shown on the field, when the message is empty or blank.
     */
    public static boolean validateMessage(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError("Please type a message");
            return false;
        }
        return true;
    }
}
