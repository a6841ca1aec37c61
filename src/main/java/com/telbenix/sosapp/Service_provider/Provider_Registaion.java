package com.telbenix.sosapp.Service_provider;

import com.telbenix.sosapp.Service_User.RegistrationActivity;

/**
 * The provider's registration form: usertype provider unless the intent says otherwise.
 */
public class Provider_Registaion extends RegistrationActivity {

    public Provider_Registaion() {
        usertype = "provider";
    }
}
