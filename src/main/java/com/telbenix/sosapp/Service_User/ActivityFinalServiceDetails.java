/*
 * Shows the final invoice for a service request: it reads an invoice ID from the launching intent
 * and the user's ID from the session, requests the invoice details with a Volley GET, and fills
 * the text views from the response. initComponents fixes the order: intent and session are read
 * first, then the views are bound, and only then is the request sent, so the response callback can
 * write to them. The pay and invoice buttons are made invisible, the button layout is removed, and
 * the status text is set to waiting for payment.
 */
package com.telbenix.sosapp.Service_User;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFinalServiceDetails extends BaseActivity {
    //for getting requested  user details
    UserSessionManager session;
    TextView tvUserName, tvUserEmail, tvUserPhone, tvTypeOfService, tvSubServiceName, tvFinalCost, tvInvoiceId, tvDiscountPrice, tvStatus;
    Button acceptBtn, cancelBtn, btnPayNow,btnInvoiceGenerate;
    private RelativeLayout layoutfinalcost, layoutdiscount, layoutBtndetails;
    private View  separater2;
    private String res_id, usertype, userID;
    String invoiceId, EditedInvoiceId;
    /**
     * Base endpoint ending in a question mark; getFinalServiceDetails appends "id=" and
     * "&invoiceid=" to it directly.
     */
    public static final String getFinalServiceDetails = "https://api.example/api/sos/Getfinalservicedetails?";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_service_details);
        initComponents();
    }

    private void initComponents() {
        // Must run first, since getFinalServiceDetails reads invoiceId.
        getIntentData();

        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // The session's "id" entry becomes the id query parameter of the request.
        res_id = user.get("id");
        usertype = user.get("usertype");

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
        // The discount row, final-cost row and second separator are forced visible on this screen,
        // whatever the layout's defaults.
        layoutdiscount.setVisibility(View.VISIBLE);
        layoutfinalcost = (RelativeLayout) findViewById(R.id.layoutfinalcost);
        layoutfinalcost.setVisibility(View.VISIBLE);
        separater2 = findViewById(R.id.separater2);
        separater2.setVisibility(View.VISIBLE);

        acceptBtn = (Button) findViewById(R.id.btnAccept);
        cancelBtn = (Button) findViewById(R.id.btnDeny);
        btnPayNow = (Button) findViewById(R.id.btnPayNow);
        // INVISIBLE keeps the buttons' space in the layout, unlike the GONE used for
        // layoutBtndetails below.
        btnPayNow.setVisibility(View.INVISIBLE);
        btnInvoiceGenerate = (Button) findViewById(R.id.btnInvoiceGenerate);
        btnInvoiceGenerate.setVisibility(View.INVISIBLE);
        layoutBtndetails = (RelativeLayout) findViewById(R.id.layoutBtndetails);
        layoutBtndetails.setVisibility(View.GONE);

        getFinalServiceDetails();
    }

    private void getIntentData() {
        if (getIntent() != null) {
            // Stays null if the extra is absent, which would make the replace call in
            // getFinalServiceDetails throw, so the launcher must pass "invoiceid".
            invoiceId = getIntent().getStringExtra("invoiceid");
        }
    }

    public void getFinalServiceDetails() {
        // Only spaces are escaped before the ID goes into the query string, e.g. "INV 12" becomes
        // "INV%2012"; other reserved characters are passed unchanged.
        invoiceId = invoiceId.replace(" ", "%20");
        System.out.println("DEV: GetFinalServiceDetails invoiceId: " + invoiceId);
        // The dialog is hidden on each of the three exits: success, JSON parse failure and network
        // error.
        showProgressDialog();
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, getFinalServiceDetails + "id=" + res_id + "&invoiceid=" + invoiceId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("DEV: GetFinalServiceDetails: " + response.toString());
                try {
                    hideProgressDialog();
                    // A response without a "data" array throws JSONException, handled below with a
                    // toast showing the exception text.
                    JSONArray jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY is invoice:" + jsonarray);
                    // Every entry writes to the same views, so with several entries the last one's
                    // values stay on screen; an empty array leaves the views untouched, status
                    // included.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                        tvUserName.setText(jsonObject.optString("name"));
                        tvUserEmail.setText(jsonObject.optString("email"));
                        tvUserPhone.setText(jsonObject.optString("phone"));
                        tvTypeOfService.setText(jsonObject.optString("service"));
                        tvSubServiceName.setText(jsonObject.optString("subservice"));
                        // optString returns an empty string for a missing key, so absent fields
                        // show blank instead of failing the whole parse.
                        tvFinalCost.setText(jsonObject.optString("payable_amount"));
                        tvInvoiceId.setText(jsonObject.optString("invoiceNumber"));
                        tvDiscountPrice.setText(jsonObject.optString("discount"));
                        tvStatus.setText("WAITING FOR PAYMENT");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(ActivityFinalServiceDetails.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActivityFinalServiceDetails.this, error.toString(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();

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
        // AppRequestQueue.get supplies the queue; Volley delivers both listeners on the main
        // thread, which lets them update the views directly.
        RequestQueue requestQueue = AppRequestQueue.get(ActivityFinalServiceDetails.this);
        requestQueue.add(stringRequest);
    }
}
