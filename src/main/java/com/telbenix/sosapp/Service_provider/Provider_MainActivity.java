/*
 * Entry screen for providers with two choices: sign-in opens LoginActivity and sign-up opens
 * Provider_Registaion.
 */
package com.telbenix.sosapp.Service_provider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.LoginActivity;

public class Provider_MainActivity extends AppCompatActivity {
    Button Signin_mbutton;
    Button Signup_mbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_main);
        Signin_mbutton=(Button)findViewById(R.id.signin);
        Signin_mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Provider_MainActivity.this, LoginActivity.class);
                startActivity(intent);
                // Calling finish after starting the next screen removes this activity from the
                // back stack, so Back from the login screen does not return here.
                finish();
            }
        });
        Signup_mbutton=(Button)findViewById(R.id.signup);
        Signup_mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Provider_MainActivity.this, Provider_Registaion.class);
                startActivity(intent);
                // Same as for sign-in: finishing here means Back from registration does not land
                // on this screen again.
                finish();

            }
        });
    }

}
