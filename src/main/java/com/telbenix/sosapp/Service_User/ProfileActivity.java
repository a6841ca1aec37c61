package com.telbenix.sosapp.Service_User;

import android.os.Bundle;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;

public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("Profile", R.layout.activity_plain);
    }
}
