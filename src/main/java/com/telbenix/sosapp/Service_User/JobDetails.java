/*
 * Shows one job's details on a single screen, filled from Volley GET requests keyed by the session
 * user id. onCreate finds the text views, shows a progress dialog and starts getLastJobInfo, which
 * writes the returned fields straight into the views. getServiceDetails fetches service and
 * sub-service names for the stored service reference, shows them, then hands the last entry's
 * names to getOtherDetails, which fetches contact, amount, date and address for that pair. All
 * requests share pDialog and the fields jsonarray and jsonObject, so each response overwrites what
 * the previous one left there.
 */
package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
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
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetails extends BaseActivity {

    String res_id;
    /**
     * Shared by all three requests; their handlers dismiss it on success, on JSON failure and on
     * network error.
     */
    ProgressDialog pDialog;
    UserSessionManager session;
    TextView u_Name, u_Email, u_Phone, txtServiceDetail, txtSubService;

    /**
     * Overwritten by every response handler; after a loop jsonObject is the last element of the
     * array.
     */
    JSONArray jsonarray, jsonArray, jsonArr;
    JSONObject jsonObject, Object;

    /**
     * Names from the last entry read by getServiceDetails, kept for the underscore versions below.
     */
    String txtService_Detail, txtSub_Service;
    String uName, uEmail, uPhone, uAmount, uDate, uAddress;
    String utxtService_Detail,utxtSub_Service;
    TextView proposedAmount, datePicker, editAddress;

    /**
     * Base URLs end in "?", so callers append their query pairs directly.
     */
    public static final String GET_OTHER_DETAILS = "https://sosapi.example/api/sos/Getjobinfo?";
    public static final String Getservicebyid = "https://sosapi.example/api/sos/Getservicebyid?";
    public static final String GET_LAST_JOB_INFO = "https://sosapi.example/api/sos/GetLastjobinfo?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_job_details);
        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // Every request URL below appends this id after "id=", so a missing session id is sent as
        // the text "null".
        res_id = user.get("id");
        System.out.println("Resgistered id:" + res_id + " ServiceRef- " + new SharedPreferenceUtil().getMapRequestStatus(this));

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(true);

        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");
        pDialog.show();


        u_Name = (TextView) findViewById(R.id.u_Name);
        u_Email = (TextView) findViewById(R.id.u_Email);
        u_Phone = (TextView) findViewById(R.id.u_Phone);
        txtServiceDetail = (TextView) findViewById(R.id.txtServiceName);
        txtSubService = (TextView) findViewById(R.id.txtSubServiceName);
        proposedAmount = (TextView) findViewById(R.id.txtPropose_Amount);
        datePicker = (TextView) findViewById(R.id.date_show);
        editAddress = (TextView) findViewById(R.id.txtAddress);

        // Only the last-job request starts here; the dialog shown above stays up until its
        // response or error arrives.
        getLastJobInfo();
    }


    public void getServiceDetails() {
        // Query carries the user id plus the service reference from SharedPreferenceUtil, read at
        // call time.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, Getservicebyid + "id=" + res_id + "&serviceref=" + new SharedPreferenceUtil().getMapRequestStatus(this), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("DEV: JobDetails_GetServiceById- " + response.toString());

                    pDialog.dismiss();
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY" + jsonarray);

                    // Each pass overwrites both names, so with several entries only the last one's
                    // service and sub-service are shown; optString yields an empty string for a
                    // missing key instead of throwing.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);

                        txtService_Detail = jsonObject.optString("service");
                        System.out.println("txtService_Detail is" + txtService_Detail);
                        txtSub_Service = jsonObject.optString("subservice");


                    }
                    System.out.println("Service reference:" + new SharedPreferenceUtil().getMapRequestStatus(JobDetails.this));
                    txtServiceDetail.setText(txtService_Detail);
                    txtSubService.setText(txtSub_Service);

                    // Spaces become underscores, so "Home Cleaning" becomes "Home_Cleaning"; these
                    // variants are only printed, while getOtherDetails receives the raw names.
                    utxtService_Detail = txtService_Detail.replace(" ", "_");
                    System.out.println("utxtService_Detail is" + utxtService_Detail);

                    utxtSub_Service = txtSub_Service.replace(" ", "_");
                    System.out.println("utxtSub_Service is" +utxtSub_Service);

                    // jsonObject still holds the last array element here, so the names passed on
                    // match the ones just displayed.
                    getOtherDetails(jsonObject.optString("service"), jsonObject.optString("subservice"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JobDetails.this, "Network Issue", Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Builds an empty parameter map; the JSONObject wrapping it is only printed.
                Map<String, String> params = new HashMap<>();
                JSONObject jsonPost = new JSONObject(params);
                System.out.println("Json values are:" + jsonPost);
                return params;

            }
        };

        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }



    public void getOtherDetails(String _service,String _subService) {
        // Shown again because getServiceDetails dismissed it just before calling here.
        pDialog.show();
        System.out.println("DEV: utxtService_Detail is" + _service + " --- " + _subService);
        // Both names are encoded for use in the query string
        String service = Uri.encode(_service);
        String subService = Uri.encode(_subService);

        // With service "Home Cleaning" and sub-service "Deep Clean", the query ends in
        // service=Home%20Cleaning&subservice=Deep%20Clean.
        String otherDetailsUrl = GET_OTHER_DETAILS + "id=" + res_id + "&service=" + service +
                "&subservice=" + subService;

        System.out.println("DEV: otherDetailsUrl is" + otherDetailsUrl);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, otherDetailsUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("DEV: JobDetails_GetJobInfo- " + response.toString());
                    pDialog.dismiss();
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY" + jsonarray);

                    // getString throws on any missing key, jumping to the catch before any view is
                    // set; with several entries the last one's values win.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);
                        uName = jsonObject.getString("name");
                        System.out.println("uName is" + uName);
                        uEmail = jsonObject.getString("email");
                        uPhone = jsonObject.getString("phone");
                        uAmount = jsonObject.getString("amount");
                        uDate = jsonObject.getString("date");
                        uAddress = jsonObject.getString("address");

                    }
                    // Views are set once after the loop, from whichever entry the loop read last.
                    u_Name.setText(uName);
                    u_Email.setText(uEmail);
                    u_Phone.setText(uPhone);
                    proposedAmount.setText(uAmount);
                    datePicker.setText(uDate);
                    editAddress.setText(uAddress);


                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("DEV: JobDetails_GetJobInfoError- " + error.toString());
                Toast.makeText(JobDetails.this, "Some error occured.", Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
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

        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }

    private void getLastJobInfo() {
        // onCreate has already shown the dialog, so it is shown here only when this runs while it
        // is hidden.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GET_LAST_JOB_INFO + "id=" + res_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println("DEV: JobDetails_GetLastJobInfo- " + response.toString());
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY" + jsonarray);
                    // optJSONObject and optString do not throw, so a missing field shows as an
                    // empty string and only a missing "data" array reaches the catch; later
                    // entries overwrite earlier ones, leaving the last job on screen.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);

                        u_Name.setText(jsonarray.optJSONObject(i).optString("userername"));
                        u_Email.setText(jsonarray.optJSONObject(i).optString("email"));
                        u_Phone.setText(jsonarray.optJSONObject(i).optString("phone"));
                        // This path reads payable_amount, whereas getOtherDetails fills the same
                        // view from amount.
                        proposedAmount.setText(jsonarray.optJSONObject(i).optString("payable_amount"));
                        datePicker.setText(jsonarray.optJSONObject(i).optString("date"));
                        txtServiceDetail.setText(jsonarray.optJSONObject(i).optString("service"));
                        txtSubService.setText(jsonarray.optJSONObject(i).optString("subservice"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is reported to the user with a toast, while a JSON failure
                // only prints the stack trace.
                Toast.makeText(JobDetails.this, "Network Issue", Toast.LENGTH_SHORT).show();
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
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

        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }
}
