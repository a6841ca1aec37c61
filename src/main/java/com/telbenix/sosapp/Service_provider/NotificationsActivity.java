/*
 * Lists the latest chat messages sent to the signed-in user and opens a chat with the sender of a
 * tapped row. onCreate reads the user id from the session, shows a progress dialog and calls
 * GetNotificationChat, which fetches the messages with Volley and appends one map per message to
 * arraylist. ListAdapter holds that same list, so the rows appear once the response handler
 * attaches it to the ListView. The handler also dismisses the dialog and shows txtNotification
 * when there are no rows.
 */
package com.telbenix.sosapp.Service_provider;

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
import com.telbenix.sosapp.Service_User.ChatNewActivity;
import com.telbenix.sosapp.Service_User.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity {
    /**
     * Ends in "?" so the query parameters are appended straight after it; with res_id "42" the
     * request goes to GetLastSendMessage?id=42&service_type=Chat.
     */
    public static final String GetNotificationDetails = "https://backend.example/api/sos/GetLastSendMessage?";
    /**
     * Holds one map per message, keyed message, fromName, fromid, toid and service_type; the
     * adapter holds the same list, so filling it in the callback is what feeds the rows.
     */
    private ArrayList<HashMap<String, String>> arraylist;
    ListView listNotification;
    private ListAdapter adapter;
    String res_id,messageType,type,chat_messageType;
    UserSessionManager session;
    TextView txtNotification;
    JSONArray jsonarray;
    JSONObject jsonObject;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("",R.layout.activity_notifications);
        listNotification=(ListView)findViewById(R.id.listNotification);
        arraylist= new ArrayList<HashMap<String, String>>();
        adapter=new ListAdapter(this,arraylist);
        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        // Sent as the request's id parameter, so it must be read before GetNotificationChat builds
        // the URL.
        res_id = user.get("id");
        userType = user.get("usertype");
        System.out.println("Resgistered id:"+res_id);
        txtNotification=(TextView)findViewById(R.id.txtNotification);
        // Shown before the request starts and dismissed in the success, parse-failure and error
        // paths; it is cancelable, so the user can close it early.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(true);
        pDialog.setTitle("Wait" );
        pDialog.setMessage("Please Wait.....");
        pDialog.show();
        GetNotificationChat();
    }

    /**
     * Adapter over the shared list of message maps; each row shows the sender name, sender id and
     * message text, and a tap opens a chat with that sender.
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call, so it holds whichever row was bound last rather than
         * any fixed row.
         */
        HashMap<String, String> resultp = new HashMap<String, String>();
        private Context context;
        private LayoutInflater inflater;
        ArrayList<HashMap<String, String>> data;
        public ListAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = arraylist;
        }

        @Override
        public int getCount() {
            // The count follows the list size at the moment the ListView asks, so every row added
            // before setAdapter is shown.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final View itemView;
            // Reuse the recycled row when there is one
            if (view == null) {
                itemView = inflater.inflate(R.layout.user_request, null);
            } else {
                itemView = view;
            }
            final TextView tName = (TextView) itemView.findViewById(R.id.textName);
            final TextView sId=(TextView)itemView.findViewById(R.id.senderId);
            final TextView tMeassage=(TextView)itemView.findViewById(R.id.textMessage);
            final TextView lblMessage=(TextView)findViewById(R.id.lblMessage);

            resultp = data.get(position);
            tName.setText(resultp.get("fromName"));
           sId.setText(resultp.get("fromid"));
            tMeassage.setText(resultp.get("message"));
            // The row's tag is its service_type string, which is read back into serviceType on the
            // next line.
            itemView.setTag(resultp.get("service_type"));
            String serviceType=(String)itemView.getTag();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Re-reads the row at click time because resultp has since been overwritten by
                    // later getView calls; without this, the chat would open for the most recently
                    // bound row.
                    resultp = data.get(position);
                    Intent login = new Intent(context, ChatNewActivity.class);
                    Bundle chatReceiverDetails=new Bundle();
                    // ChatNewActivity receives the sender's name and id under the keys
                    // opponentName and opponentID.
                    chatReceiverDetails.putString("opponentName",resultp.get("fromName"));
                    chatReceiverDetails.putString("opponentID",resultp.get("fromid"));
                    login.putExtras(chatReceiverDetails);
                    startActivity(login);
                }
            });
            return itemView;

        }

    }

    public void GetNotificationChat()
    {
        // Always "Chat", so only chat notifications are requested.
        type="Chat";
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, GetNotificationDetails+"id="+res_id+"&service_type="+type, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hides the empty-state text first; it is shown again below only when
                        // nothing was parsed.
                        try {txtNotification.setVisibility(View.INVISIBLE);
                            pDialog.dismiss();
                            // Throws JSONException if data or service_type is missing, which skips
                            // the loop and lands in the catch that shows the empty-state text.
                            jsonarray = response.getJSONArray("data");
                            chat_messageType=response.getString("service_type");
                            System.out.println("chat_mesg"+chat_messageType);
                            System.out.println("JSONARRAY_notification"+jsonarray);

                            for (int i = 0; i < jsonarray.length(); i++) {
                                jsonObject = jsonarray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // getString throws when any key is absent, so one incomplete
                                // element stops the loop, and the maps added before it stay in
                                // arraylist.
                                map.put("message", jsonObject.getString("message"));
                                map.put("fromName", jsonObject.getString("fromName"));
                                map.put("fromid", jsonObject.getString("fromid"));
                                map.put("toid", jsonObject.getString("toid"));
                                map.put("service_type", jsonObject.getString("service_type"));
                                System.out.println("message"+jsonObject.getString("message")+"fromid"+jsonObject.getString("fromid"));
                                arraylist.add(map);
                            }
                            System.out.println("NotificationList2:"+String.valueOf(arraylist));
                            // Attaching the adapter after the loop lets the list read all parsed
                            // rows at once.
                            listNotification.setAdapter(adapter);
                            if(arraylist.size()>0)
                            {
                                for (int j = 0; j < arraylist.size(); j++) {
                                    System.out.println("NotificationList:"+String.valueOf(arraylist));
                                }
                            }
                            else
                            {
                                // An empty data array leaves the list blank and shows the
                                // no-notifications text.
                                txtNotification.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                            txtNotification.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors only close the dialog; txtNotification is left as
                        // it was.
                        System.out.println("Error occur " + error);
                        pDialog.dismiss();
                    }
                }
        ) ;
        RequestQueue requestQueue = AppRequestQueue.get(this);
        requestQueue.add(stringRequest);
    }
}
