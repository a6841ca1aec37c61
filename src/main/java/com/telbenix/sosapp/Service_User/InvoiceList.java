/*
 * Fetches the signed-in user's transactions with one Volley GET and lists them as invoice rows.
 * onCreate reads the user id from UserSessionManager and binds an initially empty list of maps to
 * ListAdapter. It then shows a progress dialog and queues the request. The response listener
 * copies each element of the "data" array into a map, appends it to that same list and sets the
 * adapter on the ListView. ListAdapter reads from the list it was given, so rows appear only after
 * the response fills it, and every response path dismisses the dialog.
 */
package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceList extends AppCompatActivity{

    String res_id;
    UserSessionManager session;

    private ListView listView;
    JSONArray jsonarray;
    JSONObject jsonObject;
    ProgressDialog pDialog;
    ListView mListView;
    /**
     * Shared by reference with adapter: each map added here is what ListAdapter counts and draws.
     */
    private ArrayList<HashMap<String,String>> arraylist;
    private ListAdapter adapter;
    public static final String GetTransactionInfo = "https://sosapi.example/api/sos/GetTransactionInfo?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);

        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // The id is appended to the URL as is; a null id becomes the text "null", giving a query
        // of id=null.
        res_id = user.get("id");
        System.out.println("Resgistered id:" + res_id);

        mListView = (ListView)findViewById(R.id.InvoicelistView);
        arraylist = new ArrayList<>();
        adapter = new ListAdapter(this,arraylist);

        pDialog = new ProgressDialog(this);
        // Cancelable, so the user can close the wait dialog while the request is still running.
        pDialog.setCancelable(true);

        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");
        pDialog.show();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Plain GET with the single query pair id=<res_id> and no request body.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GetTransactionInfo+"id="+res_id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    pDialog.dismiss();
                    jsonarray = response.getJSONArray("data");
                    System.out.println("JSONARRAY" + jsonarray);
                    // Each element becomes one row; getString throws JSONException on a missing
                    // key, which ends the loop early and skips the empty-list check below, keeping
                    // rows already added.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);
                        if (arraylist != null) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("UserName", jsonObject.getString("UserName"));
                            map.put("Userid", jsonObject.getString("Userid"));
                            map.put("invoiceid", jsonObject.getString("invoiceid"));
                            // Amount is parsed as a double and turned back into text, so a value
                            // of 250 is shown as "250.0".
                            map.put("Amount", String.valueOf(jsonObject.getDouble("Amount")));
                            map.put("Date", jsonObject.getString("Date"));
                            arraylist.add(map);
                            System.out.println("arrayList:" + String.valueOf(arraylist));
                            // Called on every pass; the adapter already wraps arraylist, so each
                            // call rebinds the same, now longer, data.
                            mListView.setAdapter(adapter);
                            System.out.println("mListAdapter is:"+mListView);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"No Transaction done",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // An empty "data" array adds no rows and leads to this message.
                    if (arraylist.isEmpty()) {
                        Toast.makeText(getApplicationContext(),"No Transaction done",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Error occur "+error);
                pDialog.dismiss();
            }
        });

        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Adapts the activity's list of maps to rows of R.layout.listview; data is the same list
     * object onCreate passed in, so later additions show up through getCount.
     */
    public class ListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        /**
         * Holds the map of the row last bound or clicked; overwritten on each getView call and
         * each click.
         */
        HashMap<String, String> resultp = new HashMap<String, String>();

        public ListAdapter(Context c, ArrayList<HashMap<String, String>> arraylist) {
            context = c;
            inflater = LayoutInflater.from(c);
            data = arraylist;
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
            View Layview = convertView;
            // Reuses a recycled row view when the ListView supplies one and inflates a new row
            // only otherwise.
            if (convertView == null) {
                Layview = getLayoutInflater().inflate(R.layout.listview, parent, false);
            }

            TextView username = (TextView) Layview.findViewById(R.id.t1);
            TextView invoiceid = (TextView) Layview.findViewById(R.id.t2);
            TextView amount = (TextView) Layview.findViewById(R.id.t3);
            TextView date = (TextView) Layview.findViewById(R.id.t4);

            resultp = data.get(position);

            // Only these four keys are displayed; Userid is stored in each map but not shown.
            username.setText(resultp.get("UserName"));
            invoiceid.setText(resultp.get("invoiceid"));
            amount.setText(resultp.get("Amount"));
            date.setText(resultp.get("Date"));

            Layview.getTag();
            Layview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    resultp = data.get(position);
                }
            });
            return Layview;
        }
    }
}
