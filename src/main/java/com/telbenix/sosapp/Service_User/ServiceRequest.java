/*
 * Runs a service-request form: it loads the signed-in member's name, email and phone from the
 * server, shows the service and sub-service passed in by the launching screen, and lets the user
 * pick a date, enter an amount and an address. onCreate reads the member id from the session and,
 * when a connection is present, calls getPersonalInfo, whose response fills the uName, uEmail and
 * uPhone fields. Pressing the submit button calls postRequest, which combines those fields with
 * the form inputs into a JSON body. On a status of 1 it opens UserList. The profile response must
 * arrive before submitting, or the contact fields are still null.
 */
package com.telbenix.sosapp.Service_User;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.telbenix.sosapp.Utils.ConnectionCheck;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequest extends BaseActivity implements View.OnClickListener {

    EditText datePicker;
    ImageButton btnDatePicker;
    Button btnRequestSend;
    Spinner dropdown;
    JSONObject jsonObject;
    JSONArray jsonarray;
    TextView txtServiceDetail;
    TextView txtSubService;
    TextView u_Name, u_Email, u_Phone;
    JSONObject Object;
    EditText proposedAmount, editAddress;
    /**
     * Filled by getPersonalInfo from the profile response and reused by postRequest and the
     * success intent; null until that response arrives.
     */
    String uName, uEmail, uPhone;

    /**
     * Set from the launching intent only when it carries a service_name extra; otherwise both stay
     * null.
     */
    String serviceName, subServiceName;
    Spinner subServiceDropDown;


    /**
     * Today's date, refreshed on each tap, so the picker opens on the current day.
     */
    private int mYear, mMonth, mDay;

    private static final String SEND_INVOICE = "https://service-api.example/api/sos/PostInsertTransaction";

    ProgressDialog pDialog;
    /**
     * Member id from the session; sent as the id query parameter of the profile request and as
     * userid in the posted body.
     */
    String res_id;
    UserSessionManager session;

    /* Transaction details Url*/
    public static final String GetTransactionInfo = "https://service-api.example/api/sos/Getmemberpartialinfo?";

    public static final String Postmembertransactiondata = "https://service-api.example/api/sos/Postmembertransactiondata";

    // JSON Node names
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";

    public static final String KEY_SERVICE = "service";
    public static final String KEY_SUBSERVICE = "subservice";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_DATE = "date";
    public static final String KEY_ADDRESS = "address";

    public static final String KEY_UID = "userid";
    String amount;


    Boolean isInternetPresent = false;
    ConnectionCheck cd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_form_page);

        session = new UserSessionManager(ServiceRequest.this);
        HashMap<String, String> user = session.getUserDetails();
        res_id = user.get("id");
        System.out.println("Resgistered id:" + res_id);

        pDialog = new ProgressDialog(ServiceRequest.this);
        // Not cancelable, so the user cannot close it with back; only the profile request's
        // callbacks dismiss it.
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

        u_Name = (TextView) findViewById(R.id.u_Name);
        u_Email = (TextView) findViewById(R.id.u_Email);
        u_Phone = (TextView) findViewById(R.id.u_Phone);
        txtServiceDetail = (TextView) findViewById(R.id.txtServiceName);
        txtSubService = (TextView) findViewById(R.id.txtSubServiceName);
        dropdown = (Spinner) findViewById(R.id.service_name);
        subServiceDropDown = (Spinner) findViewById(R.id.subService);
        proposedAmount = (EditText) findViewById(R.id.proposedAmount);
        datePicker = (EditText) findViewById(R.id.datePicker);
        btnDatePicker = (ImageButton) findViewById(R.id.btnDatePicker);
        editAddress = (EditText) findViewById(R.id.editAddress);
        btnRequestSend = (Button) findViewById(R.id.btnRequetSubmit);

        btnRequestSend.setOnClickListener(this);

        // Both extras are read only when service_name is present; sub_service_name is assumed to
        // come with it.
        if (getIntent().hasExtra("service_name")) {
            getIntent().getExtras();
            serviceName = getIntent().getStringExtra("service_name");
            subServiceName = getIntent().getStringExtra("sub_service_name");
        }

        System.out.println("service_name" + serviceName);
        System.out.println("sub_service_name" + subServiceName);
        txtServiceDetail.setText(serviceName);
        txtSubService.setText(subServiceName);

        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == datePicker) {

                    // Get Current Date
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(ServiceRequest.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    // DatePicker months are zero-based, so monthOfYear 0 (January)
                                    // is written as 1; nothing is zero-padded, giving text such as
                                    // year/1/7.
                                    datePicker.setText(year
                                            + "/" + (monthOfYear + 1) + "/" + dayOfMonth);

                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        cd = new ConnectionCheck(getApplicationContext());
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status

        if (isInternetPresent) {
            // The dialog is shown before the request is queued and closed in its response or error
            // callback. With no connection the profile is never loaded and the contact fields stay
            // empty.
            pDialog.show();
            getPersonalInfo();

        } else {
            Toast.makeText(ServiceRequest.this, "No Network Connection ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a GET for the member's partial profile and fills the contact fields and TextViews from
     * the response's data array.
     */
    public void getPersonalInfo() {

        // The base URL already ends in "?", so appending "id=" plus res_id gives a single query
        // parameter.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, GetTransactionInfo + "id=" + res_id
                , null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    pDialog.dismiss();
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY" + jsonarray);

                    // Each pass overwrites the same three fields, so with several entries the last
                    // one wins. With an empty array the fields keep their earlier values, which
                    // are null at first.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);

                        uName = jsonObject.getString("fullname");

                        System.out.println("Name is" + uName);
                        uEmail = jsonObject.getString("email");
                        uPhone = jsonObject.getString("phone");
                    }


                    u_Name.setText(uName);
                    u_Email.setText(uEmail);
                    u_Phone.setText(uPhone);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(ServiceRequest.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);
                return params;
            }
        };

        // Uses the app's shared Volley queue from AppRequestQueue rather than creating a queue per
        // request.
        RequestQueue requestQueue = AppRequestQueue.get(ServiceRequest.this);
        requestQueue.add(objectRequest);
    }

    /**
     * Gathers the contact fields and the trimmed form inputs into a JSON body and POSTs it. No
     * input is validated here, so empty strings are sent as they are.
     */
    public void postRequest() {
        // Closes the dialog in case it is still showing from the profile load; the post itself
        // shows no progress dialog.
        pDialog.dismiss();

        final String edtProposedAmount = proposedAmount.getText().toString().trim();
        final String edtDatePicker = datePicker.getText().toString().trim();
        final String edtAddress = editAddress.getText().toString().trim();
        // Underscores become spaces only in the posted service name, e.g. "home_cleaning" is sent
        // as "home cleaning". This call needs serviceName to have been set from the intent.
        String service_name = serviceName.replace("_", " ");

        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_NAME, uName);
        params.put(KEY_EMAIL, uEmail);
        params.put(KEY_PHONE, uPhone);
        params.put(KEY_SERVICE, service_name);
        params.put(KEY_SUBSERVICE, subServiceName);
        params.put(KEY_AMOUNT, edtProposedAmount);
        params.put(KEY_DATE, edtDatePicker);
        params.put(KEY_ADDRESS, edtAddress);
        params.put(KEY_UID, res_id);

        JSONObject jsonPost = new JSONObject(params);
        System.out.println("jsonpost:" + jsonPost);


        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Postmembertransactiondata, jsonPost,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response:" + response);
                        try {
                            pDialog.dismiss();
                            // A missing or non-numeric status throws JSONException, which is only
                            // printed, so the user sees no message in that case.
                            int status = response.getInt("status");
                            System.out.println("status123:" + status);
                            // A status of 1 counts as success; any other value takes the failure
                            // branch.
                            if (status == 1) {

                                Intent intent = new Intent(ServiceRequest.this, UserList.class);

                                intent.putExtra("mEmailId", uEmail);
                                intent.putExtra("amount", edtProposedAmount);
                                System.out.println("propsedAmount:" + edtProposedAmount);
                                System.out.println("EmailId" + uEmail);

                                // The intent gets the raw serviceName with its underscores, unlike
                                // the posted body, and the sub-service in upper case.
                                intent.putExtra("service_name", serviceName);
                                intent.putExtra("sub_service", subServiceName.toUpperCase());
                                System.out.println("serviceName" + serviceName);
                                System.out.println("subServiceName" + subServiceName);

                                startActivity(intent);
                            } else {
                                // The message comes from an object under the "TRY AGAIN" key only
                                // when the response holds one; otherwise the generic failure text
                                // is shown.
                                JSONObject jsonobject = response.optJSONObject("TRY AGAIN");
                                Toast.makeText(ServiceRequest.this, jsonobject == null ? "Your Service Request Unsuccesfull" : jsonobject.optString("TRY AGAIN"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error are:" + error);
                // Network or HTTP errors give the same generic failure text as a non-1 status.
                Toast.makeText(ServiceRequest.this, "Your Service Request Unsuccesfull", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // The shared queue is looked up with the application context here, while getPersonalInfo
        // passes the activity.
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());

        requestQueue.add(objectRequest);


    }

    /**
     * Only the submit button registers this activity as its click listener, so each call sends a
     * new request.
     */
    @Override
    public void onClick(View view) {
        postRequest();
    }
}
