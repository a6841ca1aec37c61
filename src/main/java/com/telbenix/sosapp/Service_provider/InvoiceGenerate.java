package com.telbenix.sosapp.Service_provider;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.ActivityFinalServiceDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The provider enters the final cost and discount of an accepted request; the backend stores them,
 * marks the invoice generated and tells the user.
 */
public class InvoiceGenerate extends BaseActivity {

    public static final String PostGenerateInvoice = "https://api.example/api/sos/PostGenerateInvoice";

    TextView txtInvoiceId, txtServiceName, txtSubServiceName;
    EditText editFinalCost, editDiscount;
    Button btnGenerate;
    ProgressDialog pDialog;
    String invoiceId, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_invoice_generate);

        Bundle extras = getIntent().getExtras();
        invoiceId = extras.getString("invoiceId_no");
        userId = extras.getString("providerOrUserId");

        txtInvoiceId = (TextView) findViewById(R.id.txtInvoiceId);
        txtServiceName = (TextView) findViewById(R.id.txtServiceName);
        txtSubServiceName = (TextView) findViewById(R.id.txtSubServiceName);
        editFinalCost = (EditText) findViewById(R.id.editFinalCost);
        editDiscount = (EditText) findViewById(R.id.editDiscount);
        btnGenerate = (Button) findViewById(R.id.btnGenerate);
        txtInvoiceId.setText(invoiceId);
        txtServiceName.setText(extras.getString("service_Name"));
        txtSubServiceName.setText(extras.getString("sub_service"));

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateInvoice();
            }
        });
    }

    private void generateInvoice() {
        String finalCost = editFinalCost.getText().toString().trim();
        if (finalCost.isEmpty()) {
            editFinalCost.setError("Please enter the final cost");
            return;
        }
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("invoiceid", invoiceId);
        params.put("providerid", res_id);
        params.put("userid", userId);
        params.put("amount", finalCost);
        params.put("discount", editDiscount.getText().toString().trim());
        params.put("message", "Invoice generated for your service request. Click to view details");

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, PostGenerateInvoice, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        if (response.optInt("status") == 1) {
                            Intent intent = new Intent(InvoiceGenerate.this, ActivityFinalServiceDetails.class);
                            intent.putExtra("invoiceid", invoiceId);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(InvoiceGenerate.this, "Unable to generate the invoice", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(InvoiceGenerate.this, "Network Issue, Please try again", Toast.LENGTH_LONG).show();
            }
        });
        AppRequestQueue.get(this).add(objectRequest);
    }
}
