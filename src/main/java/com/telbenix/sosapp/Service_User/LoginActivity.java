package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.telbenix.sosapp.Service_User.app.AppConfig;
import com.telbenix.sosapp.Service_provider.Provider_Profile;
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Signs a user or a provider in, then opens their home screen.
 */
public class LoginActivity extends AppCompatActivity {

    EditText inputEmail, inputPassword;
    Button btnLogin;
    TextView txtRegister;
    ProgressDialog pDialog;
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new UserSessionManager(this);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtRegister = (TextView) findViewById(R.id.txtRegister);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
                } else {
                    checkLogin(email, password);
                }
            }
        });
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ChoiceOfUser.class));
            }
        });
    }

    private void checkLogin(final String email, final String password) {
        pDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_LOGIN, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        if (response.optInt("status") != 1) {
                            Toast.makeText(LoginActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        String id = response.optString("id");
                        String usertype = response.optString("usertype");
                        session.createUserLoginSession(id, usertype);
                        SharedPreferenceUtil preferences = new SharedPreferenceUtil();
                        preferences.setUserId(LoginActivity.this, id);
                        preferences.setUserEmail(LoginActivity.this, email);
                        preferences.setUserPassword(LoginActivity.this, password);

                        Intent intent = new Intent(LoginActivity.this,
                                usertype.equals("provider") ? Provider_Profile.class : DashBoardActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(LoginActivity.this, "Network Issue, Please try again", Toast.LENGTH_LONG).show();
            }
        });
        AppRequestQueue.get(this).add(objectRequest);
    }
}
