/*
 * Shows the provider's stored bank details for editing and sends the edited values back to the
 * server. onCreate reads the user id from the session, binds six input fields and calls
 * getDetails, whose GET response fills the fields. The register button runs registerUser, which
 * posts the trimmed field values as a JSON body. A status of 1 moves on to Provider_Profile, and
 * other statuses show a message while the user stays on the form. Both requests use res_id, so it
 * must be set before either one is sent.
 */
package com.telbenix.sosapp.Service_provider;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_User.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Provider_Bank_deails extends BaseActivity implements View.OnClickListener{
    EditText BankName, BranchName,Account_no, Swift_code, Router_no, Branch_address;
    Button btnRegister;
    private ProgressDialog pDialog;
    /**
     * Name the JSON keys of the posted body; getDetails reads the GET response with its own key
     * strings, and there the address key is branchaddress rather than the branchadd used here.
     */
    public static final String KEY_USERID="id";
    public static final String KEY_BANKNAME="bankname";
    public static final String KEY_BRANCHNAME = "branchname";
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_SWIFTCODE = "swiftcode";
    public static final String KEY_ROUTERNO = "routingno";
    public static final String KEY_BANKADDRESS = "branchadd";
    /**
     * Target of the POST in registerUser.
     */
    private static final String REGISTER_URL = "https://backend.example/api/sos/PostProviderBankDetails";
    /**
     * Ends in "?" so the id query is appended directly; for example, id 42 gives
     * Getproviderbankdetailsbyid?id=42.
     */
    private static final String GETBANKDETAILS_URL="https://backend.example/api/sos/Getproviderbankdetailsbyid?";
    /**
     * Hold the last values read by getDetails until they are copied into the inputs.
     */
    String Bank_Name,Branch_Name,Account_No,Swift_Code,Router_No,Branch_Address;
    String res_id;
    UserSessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("",R.layout.activity_provider_bank_deails);
        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // Sent as the id query in getDetails and under KEY_USERID in registerUser.
        res_id = user.get("id");
        System.out.println("Resgistered id:"+res_id);
        // Built here but shown only by registerUser; getDetails loads without it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(true);
        pDialog.setTitle("Wait" );
        pDialog.setMessage("Please Wait.....");
        BankName=(EditText)findViewById(R.id.Bank_name);
        BranchName=(EditText)findViewById(R.id.branch_name);
        Account_no=(EditText)findViewById(R.id.Account_no);
        Swift_code=(EditText)findViewById(R.id.Swift_code);
        Router_no=(EditText)findViewById(R.id.txtRout_no);
        Branch_address=(EditText)findViewById(R.id.Branch_address);
        btnRegister=(Button)findViewById(R.id.Bank_button);
        btnRegister.setOnClickListener(this);
        // Runs after every field is bound, because its response handler writes into them.
        getDetails();
    }
    private void registerUser(){
        // Dismissed at the start of the success handler and in the error handler, so it closes on
        // both outcomes.
        pDialog.show();
        // Each value is trimmed, and empty inputs are sent as empty strings rather than left out.
        final String bankName=BankName.getText().toString().trim();
        final String branchName=BranchName.getText().toString().trim();
        final String account_no=Account_no.getText().toString().trim();
        final String swift_code=Swift_code.getText().toString().trim();
        final String branch_address=Branch_address.getText().toString().trim();
        final String Routerno=Router_no.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_BANKNAME,bankName);
        params.put(KEY_BRANCHNAME,branchName);
        params.put(KEY_ACCOUNTNO,account_no);
        params.put(KEY_SWIFTCODE,swift_code);
        params.put(KEY_BANKADDRESS,branch_address);
        params.put(KEY_ROUTERNO,Routerno);
        params.put(KEY_USERID,res_id);
        // Each map entry becomes a top-level string field of the request body, with the user id
        // under "id".
        JSONObject jsonPost = new JSONObject(params);
        System.out.println("jsonpost:"+jsonPost);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,REGISTER_URL,jsonPost,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response:"+response);
                        try {
                            pDialog.dismiss();
                            // Throws JSONException if status is missing, which only prints the
                            // trace, since the dialog is already closed.
                            int status=response.getInt("status");
                            System.out.println("status123:"+status);
                            // Status 1 means saved: a toast confirms it and Provider_Profile
                            // opens, with this activity left on the back stack.
                            if(status==1)
                            {
                                Intent iu=new Intent(Provider_Bank_deails.this, Provider_Profile.class);
                                Toast.makeText(Provider_Bank_deails.this, "Success", Toast.LENGTH_SHORT).show();
                                startActivity(iu);
                            }
                            else if(status==0)
                            {

                               JSONObject jsonobject= response.getJSONObject("errorInfoData");

                                // optString returns the server value stored under the key
                                // "Unsuccessful Registration" if there is one, and otherwise that
                                // same text; if errorInfoData is missing, getJSONObject throws and
                                // no toast is shown.
                                Toast.makeText(Provider_Bank_deails.this, jsonobject.optString("Unsuccessful Registration", "Unsuccessful Registration"), Toast.LENGTH_SHORT).show();
                            }
                            else {
                               JSONObject jsonobject= response.getJSONObject("errorInfoData");
                                Toast.makeText(Provider_Bank_deails.this, jsonobject.optString("Already your Bank Account number is resistered", "Already your Bank Account number is resistered"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        System.out.println("error are:"+error);
                        // Covers network failures and HTTP error codes, which Volley routes here
                        // instead of to onResponse.
                        Toast.makeText(Provider_Bank_deails.this, "Error Occurred", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the JSON body encoding for the POST.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        requestQueue.add(objectRequest);
    }

    @Override
    public void onClick(View view)
    {
        // Compares by reference, so only the bank button triggers a post.
        if (view== btnRegister)
        {
              registerUser();
        }
    }
    public void getDetails()
    {
        // A GET with no body; the user id travels only in the query string.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GETBANKDETAILS_URL+"id="+res_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray jsonarray = response.getJSONArray("data");
                            System.out.println("JSONARRAY_Bank"+jsonarray);

                            // Each element overwrites the same fields, so only the last element's
                            // values remain after the loop; with an empty array, the fields keep
                            // their earlier values.
                            for (int i = 0; i < jsonarray.length(); i++)
                            {
                                JSONObject jsonObject = jsonarray.getJSONObject(i);
                                Bank_Name= jsonObject.getString("bankname");
                                Branch_Name=jsonObject.getString("branchname");
                                Account_No=jsonObject.getString("accountno");
                                Swift_Code=jsonObject.getString("swiftcode");
                                Branch_Address=jsonObject.getString("branchaddress");
                                Router_No=jsonObject.getString("routingno");

                            }
                            // Inputs are filled only after a fully parsed response; a missing key
                            // throws before this point and leaves all six inputs as they were.
                            BankName.setText(Bank_Name);
                            BranchName.setText(Branch_Name);
                            Account_no.setText(Account_No);
                            Swift_code.setText(Swift_Code);
                            Branch_address.setText(Branch_Address);
                            Router_no.setText(Router_No);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows Volley's error text as a long toast; the inputs stay empty or keep
                        // what the user typed.
                        Toast.makeText(Provider_Bank_deails.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:"+jsonPost);
                return params;
            }
        };
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }
}
