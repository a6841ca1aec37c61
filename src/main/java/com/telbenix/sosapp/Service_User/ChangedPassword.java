package com.telbenix.sosapp.Service_User;

import android.os.Bundle;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;

public class ChangedPassword extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("Change password", R.layout.activity_plain);
    }
}
