package com.telbenix.sosapp.Service_provider;

import android.os.Bundle;

import com.telbenix.sosapp.R;

public class Provider_profileBuilder extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("Profile", R.layout.activity_plain);
    }
}
