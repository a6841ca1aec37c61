/*
 * Fetches the signed-in user's latest messages of service type "Service_Request" from a remote
 * endpoint and shows them in a list. onCreate reads the user id from the session, builds one
 * shared list and the adapter over it, and prepares a progress dialog before it calls
 * GetNotificationBook. The Volley response listener fills that shared list, attaches the adapter,
 * and shows a placeholder text when no entry arrived. The inner adapter draws rows from the same
 * list and opens Service_details with a row's invoice when the row is tapped.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_Notification extends BaseActivity{

    public static final String GetNotificationDetails = "https://sosapi.example/api/sos/GetLastSendMessage?";
    JSONObject jsonObject;
    JSONArray jsonarray;
    /**
     * One map per message, keyed message, fromName, fromid, toid, service_type and invoice; the
     * response listener writes it and the adapter reads the same instance.
     */
    private ArrayList<HashMap<String, String>> arraylist;
    String invoiceId;
    private ListAdapter notificationAdapter;
    ProgressDialog pDialog;
    ListView listNotification;
    String res_id,type;
    TextView txtNotification;
    /**
     * InvoiceId is overwritten on every getView call, so it holds the invoice of the last row
     * drawn, not the row the user tapped.
     */
    String InvoiceId,userType,messageType;

    UserSessionManager session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView("", R.layout.activity_service_notification);

        txtNotification = (TextView) findViewById(R.id.txtNotification);
        listNotification = (ListView) findViewById(R.id.listServiceNotification);
        arraylist = new ArrayList<HashMap<String, String>>();
        // The adapter keeps a reference to arraylist, so rows added later by the response listener
        // appear without building a new adapter.
        notificationAdapter = new ListAdapter(Service_Notification.this, arraylist);

        session = new UserSessionManager(Service_Notification.this);
        HashMap<String, String> user = session.getUserDetails();

        // res_id is concatenated into the query string, so a missing "id" in the session sends the
        // text "null" as the id.
        res_id = user.get("id");
        userType = user.get("usertype");
        System.out.println("ALEX: Resgistered id: " + res_id);

        pDialog = new ProgressDialog(Service_Notification.this);
        // A non-cancelable dialog keeps the screen blocked until the success handler, the JSON
        // catch block or the error listener dismisses it.
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");

       // This call must come after pDialog and the adapter exist, because the request shows the
       // dialog at once and its callback uses both.
       GetNotificationBook();




    }

    public void GetNotificationBook() {
        pDialog.show();

type = "Service_Request";

        // With res_id "42" the URL ends in "?id=42&service_type=Service_Request"; both values are
        // appended without URL encoding.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, "https://sosapi.example/api/sos/GetLastSendMessage?id="+res_id+"&service_type="+type,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("ALEX: GetLastSendMessage: " + response.toString());

                        try {
                            // The placeholder is hidden first and made visible again below only if
                            // the list stays empty.
                            txtNotification.setVisibility(View.INVISIBLE);
                            pDialog.dismiss();
                            // If "data" or "service_type" is absent, a JSONException goes to the
                            // catch block: the dialog closes, no adapter is set and the
                            // placeholder stays hidden.
                            jsonarray = response.getJSONArray("data");
                            messageType = response.getString("service_type");
                            System.out.println("service_mesg" + messageType);
                            System.out.println("JSONARRAY_notification" + jsonarray);
                            // Each entry needs all six keys; getString throws at the first missing
                            // one, so earlier entries stay in arraylist while that entry and later
                            // ones are dropped.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                jsonObject = jsonarray.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("message", jsonObject.getString("message"));
                                map.put("fromName", jsonObject.getString("fromName"));
                                map.put("fromid", jsonObject.getString("fromid"));
                                map.put("toid", jsonObject.getString("toid"));
                                map.put("service_type", jsonObject.getString("service_type"));
                                map.put("invoice", jsonObject.getString("invoice"));
                                System.out.println("message" + jsonObject.getString("message") + "fromid" + jsonObject.getString("fromid"));

                                // Rows are only appended and the list is never cleared here, so
                                // running GetNotificationBook again would list every message
                                // twice.
                                arraylist.add(map);

                            }
                            System.out.println("NotificationList1:" + String.valueOf(arraylist));
                            listNotification.setAdapter(notificationAdapter);
                            // The inner loop only logs; the visible result depends solely on
                            // whether the list is empty.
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
                }

                ,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error only the dialog closes; the list stays
                        // unfilled and the placeholder's visibility is left as it was.
                        System.out.println("Error occur " + error);
                        pDialog.dismiss();

                    }
                });
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(jsonObjectRequest);


    }
    /**
     * Draws rows from the activity's shared list; getItem returns null and getItemId returns 0, so
     * row data is read from data directly.
     */
    public class ListAdapter extends BaseAdapter {

        HashMap<String, String> resultp = new HashMap<String, String>();
        ArrayList<HashMap<String, String>> data;

        private LayoutInflater inflater;

        private Context context;

        public ListAdapter (Context context, ArrayList<HashMap<String, String>> arraylist) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = arraylist;
        }

        @Override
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and a new one is inflated only when none is passed
            // in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.service_request, null);
            }

            TextView textName = (TextView) convertView.findViewById(R.id.textName);
            TextView senderId = (TextView) convertView.findViewById(R.id.senderId);
            TextView textMessage = (TextView) convertView.findViewById(R.id.textMessage);
            TextView lblMessage = (TextView) Service_Notification.this.findViewById(R.id.lblMessage);
            TextView invoiceId = (TextView) Service_Notification.this.findViewById(R.id.invoiceId);
            resultp = data.get(position);


            textName.setText(resultp.get("fromName"));
            senderId.setText(resultp.get("fromid"));
            textMessage.setText(resultp.get("message"));
            InvoiceId = resultp.get("invoice");

            System.out.println("Invoice_Id:"+InvoiceId);

            // The row view carries its message's service type as its tag.
            convertView.setTag(resultp.get("service_type"));
            convertView.getTag();

            // The position is captured as final and data.get(position) is read at click time, so
            // the tap opens whatever invoice that position holds then, passed as the "invoiceid"
            // extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultp = data.get(position);
                    String invoice = resultp.get("invoice");
                    Intent intent = new Intent(context, Service_details.class);
                    intent.putExtra( "invoiceid",invoice);
                    System.out.println("invoiceid:::"+invoice);
                    startActivity(intent);
                }
            });


            return convertView;


        }

    }

}
