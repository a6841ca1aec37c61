package com.telbenix.sosapp.Service_User;

import android.os.Bundle;
import android.widget.TextView;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;

/**
 * Shows the invoice to pay. Billing is not part of this app, so nothing is paid here.
 */
public class PaymentDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("Payment", R.layout.activity_payment_details);
        ((TextView) findViewById(R.id.txtInvoiceId)).setText(getIntent().getStringExtra("invoiceId_no"));
    }
}
