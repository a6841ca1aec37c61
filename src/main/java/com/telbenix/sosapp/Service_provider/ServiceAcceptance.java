/*
 * Loads the signed-in provider's latest invoice, shows its transaction details, and on Accept asks
 * the server to send the invoice mail. onCreate reads the user id from the session and requests
 * the last invoice id. On status 1 it writes that id into tvInvoiceId, and GetInvoice_Details
 * reads it back to fetch the transaction. That fetch fills the fields and text views and only then
 * wires the buttons. acceptMail reuses the email, amount and discount stored by that fetch and, on
 * status 1, returns to Provider_Profile.
 */
package com.telbenix.sosapp.Service_provider;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class ServiceAcceptance extends BaseActivity {

    //Uri
    public static final String ServiceAcceptanceinfo = "https://api.example/api/sos/GetServiceAcceptanceinfo?";
    /**
     * The invoice id is appended after "id=" by GetInvoice_Details, so the trailing "?" must stay.
     */
    public static final String GEtTransactionDetails = "https://api.example/api/sos/GetmembertransactionInfobyinvoiceid?";
    /**
     * Queried with "userid=" plus the session id, giving for id 42
     * ".../GetLastinvoiceid?userid=42".
     */
    public static final String GetLastinvoiceid = "https://api.example/api/sos/GetLastinvoiceid?";
    /**
     * acceptMail appends email, amount and discount as three query parameters after this "?".
     */
    public static final String GetInvoiceMail="https://api.example/api/sos/GetInvoiceMail?";



    //TextView
    TextView tvUserName,tvUserEmail,tvUserPhone,tvTypeOfService,tvSubServiceName,tvCostService,tvInvoiceId,tvDiscountPrice;

   //Button
    Button btnAccept,btnDeny;

    //ProgressDialog
    ProgressDialog pDialog;

    //String
    String usertype;
    String res_id,discount="null";
    /**
     * These hold the values of the last element of the transaction "data" array; acceptMail reads
     * uMail, uCostService and uDiscountPrice from here.
     */
    String uName,uMail,uPhone,uTypeofService,uServicename,uCostService,InvoiceId,
    EditedInvoiceId,uDiscountPrice;

    //JSON Object
    JSONArray jsonarray;
    JSONObject jsonObject;

    //Session Manager
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Activity
        initView("",R.layout.activity_service_acceptance);

        //ProgressDialog
        pDialog = new ProgressDialog(ServiceAcceptance.this);
        // Cancelable lets the user dismiss the wait dialog with back while a request is pending.
        pDialog.setCancelable(true);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");
        pDialog.onStart();

        //Store userdetails from session
        // get user data from session
        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // res_id is passed through Uri.encode before it goes into the last-invoice URL.
        res_id = user.get("id");
        usertype=user.get("usertype");
        System.out.println("Resgistered id:"+res_id);


        //TextView initialization
        tvInvoiceId=(TextView)findViewById(R.id.txtInvoiceId);



        // Shown before the request is queued; both the success and error listeners of this request
        // dismiss it.
        pDialog.show();

        //Method Volley For Api to get Invoice Id
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GetLastinvoiceid+"userid="+Uri.encode(res_id), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            int status = response.getInt("status");
                            // Status 1 means an invoice exists. Any other status shows a dialog
                            // whose OK button leads back to the provider profile.
                            if(status==1){
                                pDialog.dismiss();
                                InvoiceId=response.getString("invoiceid");
                                System.out.println("Invoice Id:"+InvoiceId);
                                // The TextView is the hand-off point, since GetInvoice_Details
                                // reads the id from it rather than from InvoiceId.
                                tvInvoiceId.setText(InvoiceId);

                                // Chained from here so the detail request only starts once an
                                // invoice id is known.
                                GetInvoice_Details();

                            }else{
                                pDialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAcceptance.this);
                                    builder.setTitle("OK");
                                    builder.setMessage("You do not have any transaction");
                                    String positiveText = getString(android.R.string.ok);
                                    builder.setPositiveButton(positiveText,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent=new Intent(ServiceAcceptance.this, Provider_Profile.class);
                                                    startActivity(intent);
                                                    // Finishing keeps this screen off the back stack, so
                                                    // back from the profile does not reopen an empty
                                                    // acceptance page.
                                                    finish();
                                    }
                                });
                                    builder.show();


                            }


                        } catch (JSONException e) {
                            // A missing "status" or "invoiceid" key lands here. The dialog is
                            // already dismissed and nothing else is shown.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(ServiceAcceptance.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = AppRequestQueue.get(ServiceAcceptance.this);
        requestQueue.add(stringRequest);


        //TextView Initialization
        tvUserName=(TextView)findViewById(R.id.userName);
        tvUserEmail=(TextView)findViewById(R.id.userEmail);
        tvUserPhone=(TextView)findViewById(R.id.userPhone);
        tvTypeOfService=(TextView)findViewById(R.id.typeOf_Service);
        tvSubServiceName=(TextView)findViewById(R.id.subServiceName);
        tvCostService=(TextView)findViewById(R.id.costService);
        tvDiscountPrice=(TextView)findViewById(R.id.txtDiscountPrice);

        //btnAccept
        btnAccept=(Button)findViewById(R.id.btnAccept);

        //btndeny
        btnDeny=(Button)findViewById(R.id.btnDeny);



    }

    //Transaction details Api
    public void GetInvoice_Details(){
        // Reads the id set at the invoice step; encoding it keeps characters such as spaces or '&'
        // from breaking the query string.
        EditedInvoiceId = tvInvoiceId.getText().toString();
        // Encode the value for the query string
        EditedInvoiceId=Uri.encode(EditedInvoiceId);
        System.out.println("after_editing"+EditedInvoiceId);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GEtTransactionDetails+"id="+EditedInvoiceId, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pDialog.dismiss();
                            // A response without a "data" array throws here and skips the view
                            // updates and button wiring below.
                            jsonarray = response.getJSONArray("data");
                            System.out.println("JSONARRAY is invoice:" + jsonarray);
                            // Each pass overwrites the same fields, so with several rows only the
                            // last is shown. With an empty array the fields keep their previous
                            // values, which are null on first load.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                jsonObject = jsonarray.getJSONObject(i);
                                uName = jsonObject.getString("fullname");
                                uMail = jsonObject.getString("email");
                                uPhone = jsonObject.getString("phone");
                                uTypeofService = jsonObject.getString("servicetype");
                                uServicename=jsonObject.getString("servicename");
                                uCostService=jsonObject.getString("amount");
                                uDiscountPrice=jsonObject.getString("discount");
                            }

                            //setText
                            tvUserName.setText(uName);
                            tvUserEmail.setText(uMail);
                            tvUserPhone.setText(uPhone);
                            tvTypeOfService.setText(uTypeofService);
                            tvSubServiceName.setText(uServicename);
                            tvCostService.setText(uCostService);
                            tvDiscountPrice.setText(uDiscountPrice);

                            // The Accept listener is attached only after details are loaded.
                            // acceptMail therefore always has the email, amount and discount it
                            // sends.
                            btnclick();

                            // Deny only shows a toast; no request is sent and the screen stays
                            // open.
                            btnDeny.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(ServiceAcceptance.this, "Deny transaction by Provider", Toast.LENGTH_SHORT).show();
                                }
                            });




                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Dismisses the dialog again in case the exception came before the
                            // dismiss at the top of the try.
                            pDialog.dismiss();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ServiceAcceptance.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The map stays empty, so the logged JSON is "{}" and no extra parameters are
                // supplied.
                Map<String, String> params = new HashMap<String, String>();

                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);
                return params;

            }
        };
        // Add the request to the RequestQueue.
        RequestQueue requestQueue = AppRequestQueue.get(ServiceAcceptance.this);
        requestQueue.add(stringRequest);

    }
    //Mail Api
    public void  acceptMail(){
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GetInvoiceMail+"email="+Uri.encode(uMail)+"&amount="+Uri.encode(uCostService)+"&discount="+Uri.encode(uDiscountPrice), null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            int Status = response.getInt("status");
                            System.out.println("status123:"+Status);
                            // Status 1 means the mail was accepted. The provider is sent to the
                            // profile and this activity closes so it cannot be reopened with back.
                            if (Status==1){
                                Intent iu = new Intent(ServiceAcceptance.this, Provider_Profile.class);
                                startActivity(iu);
                                ServiceAcceptance.this.finish();
                            }
                            else {
                                // getJSONObject throws if "errorInfoData" is absent, which ends in
                                // the catch with no toast. optString falls back to a default text
                                // when "message" is missing.
                                JSONObject jobj = response.getJSONObject("errorInfoData");
                                Toast.makeText(ServiceAcceptance.this, jobj.optString("message", "Invoice mail not sent"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are shown as the raw VolleyError text, and the user
                // stays on this screen to retry Accept.
                Toast.makeText(ServiceAcceptance.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();


                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);
                // Returns the empty map; only the URL query carries the mail data.
                return params;

            }
        };
        // Add the request to the RequestQueue.
        RequestQueue requestQueue = AppRequestQueue.get(ServiceAcceptance.this);
        requestQueue.add(stringRequest);

    }


    /**
     * Called only from the detail response, so tapping Accept before the details arrive does
     * nothing.
     */
    public void btnclick() {
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptMail();
            }
        });
    }

}
