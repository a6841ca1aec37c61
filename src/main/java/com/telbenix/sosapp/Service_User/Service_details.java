/*
 * Shows one service request, looked up by the invoice id passed in the launching intent, and lets
 * the viewer act on it according to its status. onCreate reads the session id, binds the views
 * with optional sections hidden, then calls GetInvoice_Details, whose GET response fills the text
 * fields and decides which buttons appear. A provider viewing a request with statusid "1" can
 * accept or deny it. Each choice sends a GET that sets the service status and a POST that sends a
 * message, and both are queued together with no ordering between their responses. The other
 * buttons hand off to InvoiceGenerate or PaymentDetails and close this screen.
 */
package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.telbenix.sosapp.Service_provider.InvoiceGenerate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_details extends BaseActivity {

    /**
     * Endpoint bases; the GET ones end in "?" so query pairs are appended directly, e.g.
     * Getservicedetails + "id=7&invoiceid=INV%2012".
     */
    public static final String Getservicedetails = "https://api.example/api/sos/Getservicedetails?";
    public static final String GetserviceAcceptance = "https://api.example/api/sos/GetserviceAcceptance?";
    public static final String Getmapservicebyid = "https://api.example/api/sos/Getmapservicebyid?";
    public static final String PostProviderAcceptance = "https://api.example/api/sos/PostProviderAcceptance";
    /**
     * Blocking dialog owned by this class and used only for the first details load; the accept and
     * deny requests use showProgressDialog and hideProgressDialog instead.
     */
    ProgressDialog pDialog;
    TextView tvUserName, tvUserEmail, tvUserPhone, tvTypeOfService, tvSubServiceName, tvFinalCost, tvInvoiceId, tvDiscountPrice, tvStatus;
    /**
     * Filled from the details response and read later by the button handlers, so they hold
     * whatever the last response entry contained.
     */
    String uName, uMail, uPhone, uTypeofService, uServicename, uCostService,uDiscountPrice, uStatus, uStatusId;
    /**
     * InvoiceId starts as the URL-encoded intent value but is overwritten with the server's
     * invoiceid while parsing, and the two POST methods send that value; EditedInvoiceId keeps the
     * raw intent value. providerid holds the response's userid field.
     */
    String InvoiceId, EditedInvoiceId,providerid, userID;
    /**
     * res_id is the session id, sent as id in the details query and as providerid in the POST
     * bodies.
     */
    String res_id, usertype;
    /**
     * Last "status" integer read from an accept or deny status response; 1 is treated as success.
     */
    int mStatus;
    Button acceptBtn, cancelBtn, btnPayNow, btnInvoiceGenerate;
    private RelativeLayout layoutdiscount, layoutfinalcost;
    private View separater2;

    UserSessionManager session;
    /**
     * Both reused across the parse loop, so after it they refer to the final array element.
     */
    JSONObject jsonObject;
    JSONArray jsonarray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_service_details);
        pDialog = new ProgressDialog(Service_details.this);
        // Not cancelable, so the screen stays blocked until the details callback or error callback
        // dismisses it.
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");
        pDialog.show();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry an "invoiceid" string extra; every later request derives
        // its invoice id from it.
        EditedInvoiceId = extras.getString("invoiceid");
        System.out.println("invoiceid" + EditedInvoiceId);
        session = new UserSessionManager(Service_details.this);
        HashMap<String, String> user = session.getUserDetails();
        res_id = user.get("id");
        usertype = user.get("usertype");
        System.out.println("Resgistered id:" + res_id);
        tvUserName = (TextView) findViewById(R.id.userName);
        tvUserEmail = (TextView) findViewById(R.id.userEmail);
        tvUserPhone = (TextView) findViewById(R.id.userPhone);
        tvTypeOfService = (TextView) findViewById(R.id.typeOf_Service);
        tvSubServiceName = (TextView) findViewById(R.id.subServiceName);
        tvFinalCost = (TextView) findViewById(R.id.txtfinalCost);
        tvInvoiceId = (TextView) findViewById(R.id.txtInvoiceId);
        tvDiscountPrice = (TextView) findViewById(R.id.txtDiscountPrice);
        tvStatus = (TextView) findViewById(R.id.txtStatus);
        layoutdiscount = (RelativeLayout) findViewById(R.id.layoutdiscount);
        // Nothing in this class makes these visible again, so the discount and final cost rows
        // stay hidden even though their text views are filled.
        layoutdiscount.setVisibility(View.GONE);
        layoutfinalcost = (RelativeLayout) findViewById(R.id.layoutfinalcost);
        layoutfinalcost.setVisibility(View.GONE);
        separater2 = findViewById(R.id.separater2);
        separater2.setVisibility(View.GONE);

        acceptBtn = (Button) findViewById(R.id.btnAccept);
        cancelBtn = (Button) findViewById(R.id.btnDeny);

        btnPayNow = (Button) findViewById(R.id.btnPayNow);
        // INVISIBLE rather than GONE keeps the buttons' space in the layout; the details response
        // decides whether each one is shown.
        btnPayNow.setVisibility(View.INVISIBLE);

        btnInvoiceGenerate = (Button) findViewById(R.id.btnInvoiceGenerate);
        btnInvoiceGenerate.setVisibility(View.INVISIBLE);


        // Starts the network load; the dialog shown above is dismissed only in this request's
        // callbacks.
        GetInvoice_Details();
    }


    public void GetInvoice_Details() {
        // Only spaces are escaped, e.g. "INV 12" becomes "INV%2012"; other characters go into the
        // URL unchanged.
        InvoiceId = EditedInvoiceId.replace(" ", "%20");

        JsonObjectRequest stringRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, Getservicedetails+"id="+res_id+"&invoiceid="+InvoiceId, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("ALEX: GetServiceDetails: " + response.toString());
                try {
                    // Dismissed before parsing so the dialog closes even if a JSONException
                    // follows; the catch checks again.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    // getJSONArray throws if "data" is absent, which skips all UI updates and
                    // shows the exception text in a toast.
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY is invoice:" + jsonarray);
                    // Each pass overwrites the same fields, so with several entries only the last
                    // one's values survive; optString yields "" for missing keys.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.optJSONObject(i);

                        uName = jsonObject.optString("name");
                        uMail = jsonObject.optString("email");
                        uPhone = jsonObject.optString("phone");
                        // From here on InvoiceId is the server's value, not the encoded intent
                        // value.
                        InvoiceId = jsonObject.optString("invoiceid");
                        uTypeofService = jsonObject.optString("service");
                        uServicename = jsonObject.optString("subservice");
                        uCostService = jsonObject.optString("payable_amount");
                        uDiscountPrice =jsonObject.optString("discount");
                        uStatus = jsonObject.optString("status");
                        uStatusId = jsonObject.optString("statusid");
                        System.out.println("ustatusID"+uStatusId);
                        providerid = jsonObject.optString("userid");
                    }
                    tvUserName.setText(uName);
                    tvUserEmail.setText(uMail);
                    tvUserPhone.setText(uPhone);
                    tvTypeOfService.setText(uTypeofService);
                    tvSubServiceName.setText(uServicename);
                    tvFinalCost.setText(uCostService);
                    tvInvoiceId.setText(InvoiceId);
                    tvDiscountPrice.setText(uDiscountPrice);
                    tvStatus.setText(uStatus);

                    System.out.println("Res Id" + res_id + "and Invoice id" + InvoiceId);

                    //Logic to manage diplay of Accept and Deny button
                    if (userType.equals("provider") && uStatusId.equals("1")) {
                        acceptBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);


                        acceptBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Both requests are queued at once. The status GET's success
                                // dialog moves on to InvoiceGenerate, while the POST only reports
                                // failures.
                                GetserviceAcceptStatusAcceptance();
                                postRequest();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // Deny sends servicestatus "6" and a rejection message through the
                                // same two endpoints used by accept.
                                GetserviceDenyStatusAcceptance();
                                postDenyRequest();
                            }
                        });
                    } else  {
                        //hide accept and deny button
                        acceptBtn.setVisibility(View.INVISIBLE);
                        cancelBtn.setVisibility(View.INVISIBLE);
                    }

                    // This check ignores case, unlike the other two. There is no else branch, so
                    // when it fails the invoice button keeps the INVISIBLE state from onCreate.
                    if(userType.equalsIgnoreCase("provider") && uStatusId.equals("2")){
                        //enable generate invoice button
                        btnInvoiceGenerate.setVisibility(View.VISIBLE);

                        btnInvoiceGenerate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Re-encodes from EditedInvoiceId instead of reusing InvoiceId,
                                // which by now holds the server's value.
                                String invoiceId_no = EditedInvoiceId.replace(" ","%20");
                                System.out.println("uTypeofService_is::"+uTypeofService);
                                Intent intent = new Intent(Service_details.this, InvoiceGenerate.class);
                                intent.putExtra("service_Name", uTypeofService);
                                intent.putExtra("sub_service", uServicename);
                                intent.putExtra("invoiceId_no", invoiceId_no);
                                intent.putExtra("providerOrUserId",providerid);
                                startActivity(intent);
                                // finish() removes this screen, so going back from InvoiceGenerate
                                // does not return here.
                                finish();
                            }
                        });

                    }

                    // Pay Now appears only for a "user" when statusid is "3"; PaymentDetails
                    // receives the raw, unencoded invoice id.
                    if(userType.equals("user") && uStatusId.equals("3")){
                        //enable pay now button
                        btnPayNow.setVisibility(View.VISIBLE);

                        btnPayNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Service_details.this, PaymentDetails.class);
                                intent.putExtra("invoiceId_no", EditedInvoiceId);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }else {
                        // hide pay now button
                        btnPayNow.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    // Parse failures leave the fields as they were and surface the exception text
                    // in a toast.
                    e.printStackTrace();
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    Toast.makeText(Service_details.this, e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show Volley's error text and release the blocking
                // dialog.
                Toast.makeText(Service_details.this, error.toString(), Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Builds an empty map, logs it as JSON and returns it; the query values for this
                // GET are carried in the URL.
                Map<String, String> params = new HashMap<>();


                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);

                return params;
            }
        };
        //Adding request to the queue
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }



    public void GetserviceAcceptStatusAcceptance() {

       // Final so the dialog listener below can pass the same encoded id to InvoiceGenerate.
       final String EditedInvoiceId2 = EditedInvoiceId.replace(" ", "%20");

        System.out.println("EditedInvoiceId::" + EditedInvoiceId);
        System.out.println("EditedInvoiceId22::" + EditedInvoiceId2);

        // Accept sends servicestatus "2", the same value that makes the invoice button appear in
        // GetInvoice_Details.
        final String key_value = "2";

        showProgressDialog();
        JsonObjectRequest stringRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, GetserviceAcceptance + "invoiceid=" + EditedInvoiceId2 + "&servicestatus=" + key_value, null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    hideProgressDialog();
                    // getInt throws if "status" is missing or not numeric; the catch then hides
                    // progress and no dialog is shown.
                    mStatus = response.getInt("status");
                    // Status 1 leads to a success dialog whose OK opens InvoiceGenerate with the
                    // same extras as the invoice button; any other value goes to createAlart.
                    if (mStatus == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Service_details.this);
                        builder.setTitle("Success");
                        // Not cancelable, so the user can only leave through OK, which always
                        // continues to InvoiceGenerate.
                        builder.setCancelable(false);
                        builder.setMessage("Service request successfully accepted.");
                        String positiveText = getString(android.R.string.ok);
                        builder.setPositiveButton(positiveText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        System.out.println("uTypeofService_is::"+uTypeofService);
                                        Intent intent = new Intent(Service_details.this, InvoiceGenerate.class);
                                        intent.putExtra("service_Name", uTypeofService);
                                        intent.putExtra("sub_service", uServicename);
                                        intent.putExtra("invoiceId_no", EditedInvoiceId2);
                                        intent.putExtra("providerOrUserId",providerid);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        createAlart();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here only hide progress and show no message, unlike the deny request.
                hideProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();


                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);

                return params;
            }
        };
        //Adding request to the queue
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }


    public void GetserviceDenyStatusAcceptance() {

        final String Invoiceid = EditedInvoiceId.replace(" ", "%20");
        final String key_value = "6";
        // Shown before queuing; each callback path below hides it.
        showProgressDialog();
        JsonObjectRequest stringRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, GetserviceAcceptance + "invoiceid=" + Invoiceid + "&servicestatus=" + key_value, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("ALEX: getServiceDenyStatus: " + response.toString());
                    mStatus = response.getInt("status");
                    // Status 1 leads to createDenyMessage, anything else to createDenyAlart. Both
                    // relaunch this screen on OK, so the details reload with the new status.
                    if (mStatus == 1) {
                        createDenyMessage();
                    } else {
                        createDenyAlart();
                    }
                    // Hidden after the dialog is built; if getInt throws, this is skipped and the
                    // catch hides it instead.
                    hideProgressDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Service_details.this, error.toString(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);

                return params;
            }
        };
        //Adding request to the queue
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Sends the acceptance message as a JSON POST body built from the map below. It runs alongside
     * GetserviceAcceptStatusAcceptance and only reacts to failures.
     */
    public void postRequest() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // Uses the server-returned invoice id if the details loaded, otherwise the encoded intent
        // value.
        params.put("invoiceid", InvoiceId);
        params.put("message","Congratulations. Service request accepted by provider. Click to view details");
        // The keys cross over: "providerid" takes the session id, and "userid" takes the
        // providerid field, which came from the response's userid.
        params.put("providerid", res_id);
        params.put("messageType","booked");
        params.put("userid", providerid);



        JSONObject jsonPost = new JSONObject(params);
        System.out.println("jsonpost:" + jsonPost);

        JsonObjectRequest objectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, PostProviderAcceptance, jsonPost, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:" + response);

                try {
                    hideProgressDialog();
                    int status = response.getInt("status");

                    System.out.println("status123:" + status);

                    // On any status other than 1, a "TRY AGAIN" object holding a "TRY AGAIN"
                    // string is read for the toast. If it is absent, getJSONObject throws and the
                    // catch only logs and hides progress.
                    if (status != 1) {
                        JSONObject jsonobject = response.getJSONObject("TRY AGAIN");
                        Toast.makeText(Service_details.this, jsonobject.getString("TRY AGAIN"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error are:" + error);
                // Fixed message; the Volley error itself goes only to standard output.
                Toast.makeText(Service_details.this, "Your Request Unsuccesfull", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the JSON body's content type to the server.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };


        //Adding request to the queue
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        requestQueue.add(objectRequest);


    }


    /**
     * Same request as postRequest but with the rejection message; messageType is still "booked"
     * and the same endpoint is used.
     */
    public void postDenyRequest() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("invoiceid", InvoiceId);
        params.put("message", "Service provider rejected service request. Please choose another");
        params.put("providerid", res_id);
        params.put("messageType","booked");
        params.put("userid", providerid);


        JSONObject jsonPost = new JSONObject(params);
        System.out.println("jsonpost:" + jsonPost);

        JsonObjectRequest objectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, PostProviderAcceptance, jsonPost, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("ALEX: postDenyRequest: " + response.toString());

                try {
                    hideProgressDialog();
                    int status = response.getInt("status");

                    System.out.println("status123:" + status);

                    if (status != 1) {
                        JSONObject jsonobject = response.getJSONObject("TRY AGAIN");
                        Toast.makeText(Service_details.this, jsonobject.getString("TRY AGAIN"), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error are:" + error);
                Toast.makeText(Service_details.this, "Your Request Unsuccesfull", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };


        //Adding request to the queue
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        requestQueue.add(objectRequest);


    }

    public void createAlartMenuSuccess() {


    }

    /**
     * Failure dialog for the accept status request. OK relaunches the screen with its original
     * intent, keeping the invoiceid extra, and finishes this instance. Back dismisses the dialog
     * without reloading, because it is cancelable.
     */
    public void createAlart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Failed");
        builder.setMessage("Unable to process. Please try again.");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Service_details.this, Service_details.class);
                        startActivity(getIntent());
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Success dialog after a deny; OK restarts the screen with its original intent, so the details
     * reload and the Accept and Deny buttons are hidden if the status changed.
     */
    public void createDenyMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Success");

        builder.setMessage("Service request successfully rejected.");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Service_details.this, Service_details.class);
                        startActivity(getIntent());
                        finish();

                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Failure dialog for the deny status request, with the same text and retry-by-relaunch
     * behaviour as createAlart.
     */
    public void createDenyAlart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Failed");
        builder.setMessage("Unable to process. Please try again.");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart with the current intent so the "invoiceid" extra is kept
                        Intent intent = getIntent();
                        startActivity(intent);
                        finish();

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
