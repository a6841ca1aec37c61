/*
 * Shows the member's past service requests in a list, each row with a name, image, amount and
 * service. onCreate builds an adapter over an empty list, reads the member id from the session and
 * calls GetServiceRequest. Its response appends one map per entry of the data array to that same
 * list, then attaches the adapter. Because the adapter holds the same list, the appended rows are
 * what it shows. Tapping a row opens Service_details with that row's invoice id.
 */
package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequest_History extends BaseActivity {


    ListView listRequest;

    JSONArray jsonarray;
    JSONObject jsonObject;
    /**
     * Shared with serviceRequestAdapter: the adapter keeps this same list, so rows added here are
     * the rows it displays.
     */
    private ArrayList<HashMap<String, String>> arraylist;
    ProgressDialog pDialog;
    String res_id;

    /**
     * Overwritten on every getView call, so it holds the invoice id of the row bound most
     * recently.
     */
    String invoiceId;

    public static final String GetServiceRequestDetails = "https://service-api.example/api/sos/Getservicehistory?";
    TextView txtNotification;
    UserSessionManager session;

    private ListAdapter serviceRequestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_service_request_history);

        txtNotification = (TextView) findViewById(R.id.txtNotification);
        listRequest = (ListView) findViewById(R.id.listServiceRequest);

        arraylist = new ArrayList<HashMap<String, String>>();

        serviceRequestAdapter = new ListAdapter(ServiceRequest_History.this, arraylist);

        session = new UserSessionManager(ServiceRequest_History.this);
        HashMap<String, String> user = session.getUserDetails();
        res_id = user.get("id");
        System.out.println("Resgistered id:" + res_id);

        pDialog = new ProgressDialog(ServiceRequest_History.this);
        // Cancelable, unlike the request form's dialog, so back can close it before the response
        // arrives.
        pDialog.setCancelable(true);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

        GetServiceRequest();
    }

    /**
     * Fetches the service history for res_id and fills the shared list, one map per data entry.
     */
    public void GetServiceRequest() {
        pDialog.show();
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, GetServiceRequestDetails + "id=" + res_id,
                null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The empty-list notice is hidden first and shown again only when the parsed
                    // list is empty.
                    txtNotification.setVisibility(View.INVISIBLE);
                    pDialog.dismiss();
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY_notification" + jsonarray);

                    // Each entry must have all five keys; the first missing key throws and stops
                    // the loop, leaving only the rows added before it.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", jsonObject.getString("name"));
                        map.put("image", jsonObject.getString("image"));
                        map.put("servicename", jsonObject.getString("servicename"));
                        map.put("payable_amount", jsonObject.getString("payable_amount"));
                        map.put("invoiceid", jsonObject.getString("invoiceid"));

                        arraylist.add(map);
                    }
                    System.out.println("NotificationList1:" + String.valueOf(arraylist));
                    // The adapter is attached only after the rows are added, so the list draws
                    // with the full data.
                    listRequest.setAdapter(serviceRequestAdapter);

                    // The loop only logs; its real effect is the else branch, which shows the
                    // notice when no rows were parsed.
                    if (arraylist.size() > 0) {
                        for (int j = 0; j < arraylist.size(); j++) {
                            System.out.println("NotificationList:" + String.valueOf(arraylist));
                        }
                    } else {
                        txtNotification.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors are only logged; the list stays empty and no message is shown.
                System.out.println("Error occur " + error);
                pDialog.dismiss();
            }
        });
        RequestQueue requestQueue = AppRequestQueue.get(ServiceRequest_History.this);
        requestQueue.add(objectRequest);
    }

    /**
     * Adapts the shared list of row maps to inflated service_request_history rows and opens
     * Service_details when a row is tapped.
     */
    public class ListAdapter extends BaseAdapter {


        private Context context;
        ArrayList<HashMap<String, String>> data;
        /**
         * Reused across getView calls and clicks, so it is reassigned from data at each use rather
         * than trusted to hold a given row.
         */
        HashMap<String, String> resultp = new HashMap<String, String>();

        private LayoutInflater inflater;

        public ListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            data = arraylist;


        }

        /**
         * The row count follows the shared list's size, so it grows as GetServiceRequest appends
         * to it.
         */
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when there is no recycled view; recycled views are
            // rebound below.
            if (convertView == null)

                convertView = inflater.inflate(R.layout.service_request_history, null);


            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            TextView tvName = (TextView) convertView.findViewById(R.id.textName);
            TextView tvSenderId = (TextView) convertView.findViewById(R.id.txtService);
            TextView tvBody = (TextView) convertView.findViewById(R.id.textMessage);

            resultp = data.get(position);

            String subserviceName=resultp.get("servicename");
            String PaybleAmount=resultp.get("payable_amount");
            // Combines amount and service name, e.g. payable_amount "40" and servicename
            // "Plumbing" give "$40 , Plumbing".
            String TotalAmount="$"+ PaybleAmount + " , " +  subserviceName;

            tvName.setText(resultp.get("name"));
            invoiceId=resultp.get("invoiceid");
            tvSenderId.setText(TotalAmount);
            // Picasso loads the image URL asynchronously and scales it to 100 by 80 pixels before
            // placing it in the row.
            Picasso.with(getBaseContext()).load(resultp.get("image"))
                    .resize(100, 80).into(imageView);

            convertView.setTag(resultp.get("id"));
            String id = (String) convertView.getTag();

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // get data from data(ArrayList<HashMap<String, String>>) using position
                    resultp = data.get(position);

                    Intent intent = new Intent(context, Service_details.class);

                    Bundle bundle = new Bundle();

                    // Only the invoice id is passed; the Bundle built above is not attached to the
                    // intent.
                    intent.putExtra("invoiceid", resultp.get("invoiceid"));
                    System.out.println("invoiceid" + resultp.get("invoiceid"));

                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
