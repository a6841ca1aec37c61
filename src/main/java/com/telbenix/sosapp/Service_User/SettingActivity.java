/*
 * Settings screen with one switch that starts or stops a notification service through
 * startService() and stopService(View) when toggled, showing a toast for each. Its starting
 * position comes from the layout, because the code sets none.
 */
package com.telbenix.sosapp.Service_User;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;

public class SettingActivity extends BaseActivity {

    SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_setting);

        switchCompat = (SwitchCompat)findViewById(R.id.switch_compat);

        // Fires only on user or programmatic toggles, not at creation, so opening the screen
        // neither starts nor stops anything.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(isChecked){
                    startService();
                    Toast.makeText(getApplicationContext(),"Notification Service enable",Toast.LENGTH_SHORT).show();
                }else {
                    stopService(buttonView);
                    Toast.makeText(getApplicationContext(),"Notification Service Stop",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
