package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Books the provider handed in extra "pid" for a service; the backend answers with the new invoice.
 */
public class SendInvoice extends BaseActivity {

    TextView txtProvider, txtServiceName, txtSubServiceName;
    Button btnSend;
    ProgressDialog pDialog;
    String providerId, serviceName, subServiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_send_invoice);

        Bundle extras = getIntent().getExtras();
        providerId = extras.getString("pid");
        serviceName = extras.getString("serviceName", "");
        subServiceName = extras.getString("subServiceName", "");

        txtProvider = (TextView) findViewById(R.id.txtProvider);
        txtServiceName = (TextView) findViewById(R.id.txtServiceName);
        txtSubServiceName = (TextView) findViewById(R.id.txtSubServiceName);
        btnSend = (Button) findViewById(R.id.btnSend);
        txtProvider.setText("Provider " + providerId);
        txtServiceName.setText(serviceName);
        txtSubServiceName.setText(subServiceName);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    private void sendRequest() {
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", res_id);
        params.put("providerid", providerId);
        params.put("service", serviceName);
        params.put("subservice", subServiceName);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, UserList.SEND_REQUEST_CHAT, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        if (response.optInt("status") == 1) {
                            Toast.makeText(SendInvoice.this, "Request sent: " + response.optString("invoiceid"), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(SendInvoice.this, ServiceRequest_History.class));
                            finish();
                        } else {
                            Toast.makeText(SendInvoice.this, "Your Request Unsuccesfull", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(SendInvoice.this, "Network Issue, Please try again", Toast.LENGTH_LONG).show();
            }
        });
        AppRequestQueue.get(this).add(objectRequest);
    }
}
