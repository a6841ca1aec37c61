package com.telbenix.sosapp.Service_provider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.InvoiceList;

/**
 * The provider's home: its last request and its transactions.
 */
public class Provider_Profile extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_provider_profile);

        findViewById(R.id.btnServiceAcceptance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Provider_Profile.this, ServiceAcceptance.class));
            }
        });
        findViewById(R.id.btnInvoiceList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Provider_Profile.this, InvoiceList.class));
            }
        });
    }
}
