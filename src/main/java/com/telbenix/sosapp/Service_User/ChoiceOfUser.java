/*
 * Asks whether to register as a user or as a provider. Tapping the user text opens
 * RegistrationActivity and tapping the provider text opens Provider_Registaion. Each sends a
 * "usertype" extra of "user" or "provider" and finishes this screen, so back does not return to
 * the choice.
 */
package com.telbenix.sosapp.Service_User;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.Provider_Registaion;

public class ChoiceOfUser extends AppCompatActivity {
    public static final String USERTYPE_URL = "";
    public static final String KEY_USERTYPE = "usertype";

    TextView User_text;
    TextView providetext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_of_user);
        ActionBar actionBar = getSupportActionBar();
        // The screen runs without an action bar.
        actionBar.hide();

        User_text=(TextView)findViewById(R.id.userEnd);
       String user_text= User_text.getText().toString();
        User_text.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                Intent user=new Intent(ChoiceOfUser.this,RegistrationActivity.class);
               user.putExtra("usertype","user");
               startActivity(user);

                // Finishing here takes the choice screen off the back stack.
                finish();
            }
        });
        providetext=(TextView)findViewById(R.id.providerEnd);
        String provider= User_text.getText().toString();
        providetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent provi=new Intent(ChoiceOfUser.this,Provider_Registaion.class);
                provi.putExtra("usertype","provider");
                startActivity(provi);

                finish();
            }
        });
    }

}
