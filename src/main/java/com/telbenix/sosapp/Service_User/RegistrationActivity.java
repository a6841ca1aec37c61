package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.app.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers a user, or a provider with the service and sub-service it offers, under the usertype
 * extra.
 */
public class RegistrationActivity extends AppCompatActivity {

    EditText inputFullName, inputEmail, inputPhone, inputPassword;
    Spinner serviceDropDown, subServiceDropDown;
    Button btnRegister;
    TextView txtTerms;
    ProgressDialog pDialog;
    protected String usertype = "user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        if (getIntent().hasExtra(ChoiceOfUser.KEY_USERTYPE)) {
            usertype = getIntent().getStringExtra(ChoiceOfUser.KEY_USERTYPE);
        }

        inputFullName = (EditText) findViewById(R.id.fullname);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPhone = (EditText) findViewById(R.id.phone);
        inputPassword = (EditText) findViewById(R.id.password);
        serviceDropDown = (Spinner) findViewById(R.id.service_name);
        subServiceDropDown = (Spinner) findViewById(R.id.subService);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        txtTerms = (TextView) findViewById(R.id.txtTerms);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

        if (usertype.equals("provider")) {
            serviceDropDown.setVisibility(View.VISIBLE);
            subServiceDropDown.setVisibility(View.VISIBLE);
            serviceDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    subServiceDropDown.setAdapter(new ArrayAdapter<String>(RegistrationActivity.this,
                            android.R.layout.simple_spinner_item, DashBoardActivity.getSubServices(RegistrationActivity.this, position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistrationActivity.this, Term_Condition.class));
            }
        });
    }

    private void registerUser() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fullname", inputFullName.getText().toString().trim());
        params.put("email", inputEmail.getText().toString().trim());
        params.put("phone", inputPhone.getText().toString().trim());
        params.put("password", inputPassword.getText().toString().trim());
        if (params.containsValue("")) {
            Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("usertype", usertype);
        if (usertype.equals("provider")) {
            params.put("service", String.valueOf(serviceDropDown.getSelectedItem()));
            params.put("subservice", String.valueOf(subServiceDropDown.getSelectedItem()));
        }

        pDialog.show();
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_REGISTER, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        if (response.optInt("status") == 1) {
                            Toast.makeText(RegistrationActivity.this, "Registered successfully, please sign in", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(RegistrationActivity.this, LoginActivity.class));
                            finish();
                        } else {
                            Toast.makeText(RegistrationActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(RegistrationActivity.this, "Network Issue, Please try again", Toast.LENGTH_LONG).show();
            }
        });
        AppRequestQueue.get(this).add(objectRequest);
    }
}
