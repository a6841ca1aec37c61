/*
 * Runs a one-to-one chat screen between the logged-in account, read from the session, and a
 * provider named in the launching intent's extras. onCreate reads those values and wires the views
 * and buttons. Each onResume registers this activity as the handler of the shared ChatConnection
 * and names both participants, and onStop deregisters it. A text to send is queued in sending
 * before it goes to the connection. When the connection reports onMessageSend, the oldest queued
 * text is appended to chatBOList, shown in the RecyclerView and posted to the server by
 * saveMessage.
 */
package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.telbenix.sosapp.Adapter.ChatAdapter;
import com.telbenix.sosapp.Adapter.ChatArrayAdapter;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.telbenix.sosapp.Utils.UserInfoValidatorUtil;
import com.telbenix.sosapp.chat.ChatBO;
import com.telbenix.sosapp.chat.ChatConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements ChatConnection.SocketChatHandler {

    Button BookBtn;
    Button btnChat;
    String res_id;
    String toEmailId;

    String to_id, to_user;
    private int count = 0;
    RecyclerView chat_list;
    EditText edit_message;
    Button txtJob_Details;
    private ListView RList;
    private ListView listView;
    private ProgressDialog pDialog;
    /**
     * Base address for loadMsg; it ends in "?", so the query parameters are appended straight
     * after it.
     */
    private static final String Get_Private = "https://api.example/api/sos/GetPrivateMsg?";
    String Mail_id;
    private ArrayList<HashMap<String, String>> arraylist;
    private UserList.ListAdapter adapter1;
    /**
     * Endpoint that saveMessage POSTs each confirmed message to as a JSON body.
     */
    private static final String REGISTER_URL = "https://api.example/api/sos/PostInsertChatUserMessage";
    String userType;

    String providerName;
    // Session Manager Class
    UserSessionManager session;

    private ChatArrayAdapter chatArrayAdapter;
    MediaPlayer mp;


    /**
     * Starts true so texts can be sent before any login callback arrives; onLoginFailure sets it
     * false, after which sendChatMessage still clears the field but neither queues nor sends the
     * text.
     */
    boolean isLoggedIn = true;
    /**
     * Passed as the left flag of every ChatMessege built in loadMsg; nothing in this class changes
     * it, so each of those messages gets false.
     */
    private boolean side = false;

    ChatAdapter adapter;
    /**
     * Backing list shared with ChatAdapter; items are appended only inside the UI-thread runnable
     * in onMessageSend, followed by notifyDataSetChanged.
     */
    List<ChatBO> chatBOList = new ArrayList<>();

    String otherName = "";
    /**
     * Carries the text being handled: sendChatMessage sets it, onMessageSend overwrites it with
     * the confirmed text, saveMessage reads it, and it is then reset to empty.
     */
    String message = "";
    // Texts sent to the hub and not yet confirmed, oldest first; the hub confirms them in that order.
    final Queue<String> sending = new ConcurrentLinkedQueue<>();
    /**
     * Filled from the "providerID" extra and used as the other participant's id in the connection,
     * saveMessage and loadMsg.
     */
    String to_provider = "";

    boolean isUserJoined = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView("",R.layout.activity_chat);


        BookBtn = (Button) findViewById(R.id.bookBtn);
        edit_message = (EditText) findViewById(R.id.edit_message);
        txtJob_Details = (Button) findViewById(R.id.txtJobDetails);
        btnChat = (Button) findViewById(R.id.btnChat);

        pDialog = new ProgressDialog(this);
        // Set progressbar message
        pDialog.setMessage("Processing...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);


        RList = (ListView) findViewById(R.id.list);

        chat_list = (RecyclerView) findViewById(R.id.chat_list);


        // User Session Manager
        session = new UserSessionManager(this);

        //get the values from the session
        HashMap<String, String> user = session.getUserDetails();
        //String res_id is user or service provider id
        res_id = user.get("id");
        userType = user.get("usertype");
        System.out.println("Resgistered id:" + res_id);
        System.out.println("UserType:" + userType);

        //get details from bundle
        Bundle extras = getIntent().getExtras();
        // getExtras() must be non-null here; a key missing from the bundle yields a null string.
        to_id = extras.getString("to_id");
        to_user = extras.getString("to_user");
        to_provider = extras.getString("providerID");
        toEmailId = extras.getString("providerEmail");
        providerName = extras.getString("providerName");
        System.out.println("provider_id is:" + to_provider);
        // The session must hold a usertype or this call throws; only the exact value "user" makes
        // the book button visible and clickable.
        if (userType.equals("user")) {
            // show the HireBtn for users
            BookBtn.setVisibility(View.VISIBLE);
            BookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //open the SendInvoice activity
                    Intent intent = new Intent(ChatActivity.this, SendInvoice.class);
                    // Only to_id is handed on, under the key "pid"; the chat itself uses
                    // to_provider.
                    intent.putExtra("pid", to_id);

                    startActivity(intent);
                    // Finishing removes this chat from the back stack, so going back from
                    // SendInvoice does not return here.
                    finish();
                }

            });

        } else {
            // hide the HireBtn if U R serviceProvider
            BookBtn.setVisibility(View.INVISIBLE);
        }


//clickonTxtJob_Details
        txtJob_Details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call the JobDetails Activity
                Intent intent = new Intent(ChatActivity.this, JobDetails.class);
                startActivity(intent);
                finish();
            }

        });

//clickonbtnChat
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doIncrease runs on every click, even when validation rejects the text and
                // nothing is sent.
                sendChatMessage();
                doIncrease();

            }

        });

        // The adapter must exist before onMessageSend can run; that callback only arrives after
        // onResume registers the handler, which comes after onCreate.
        setChatList();
        initComponent();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration made by initChat in each onResume.
        ChatConnection.getInstance().deregisterHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initChat();
    }

    /**
     * Reads and clears the input, then queues the text before handing it to the connection.
     * Sending "a" then "b" leaves sending as [a, b], so the first confirmation takes "a".
     */
    private void sendChatMessage() {

        if (UserInfoValidatorUtil.validateMessage(edit_message)) {

            message = edit_message.getText().toString();

            edit_message.setText("");

            if (isLoggedIn) {
                // Queuing before sending matters: if a confirmation came first, poll in
                // onMessageSend would find no text and return null.
                sending.add(message);
                ChatConnection.getInstance().sendMessage(message);
            }
        }
    }

    private void initComponent() {
        edit_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initChat() {
        Bundle bundle = getIntent().getExtras();

        //register handler
        ChatConnection.getInstance().registerHandler(this);

        // The "providerID" extra read again here holds the same value as to_provider.
        System.out.println("opponent" + res_id + "opponent" + bundle.getString("providerID"));

        //initialize the participants
        ChatConnection.getInstance().initParticipants(res_id, bundle.getString("providerID"));

        // Called on every resume, after the participants are set.
        callGetChatList();
    }


    private void callGetChatList() {
    }




    public void setChatList() {
        adapter = new ChatAdapter(ChatActivity.this, chatBOList);

        // Vertical and not reversed, so new items go at the bottom, which is why onMessageSend
        // scrolls to the last index.
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listLayoutManager.scrollToPosition(0);

        chat_list.setLayoutManager(listLayoutManager);
        chat_list.setAdapter(adapter);
        chat_list.setHasFixedSize(true);
        chat_list.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Shows the progress dialog and GETs the stored messages with toid set to res_id and frid to
     * to_provider. Each element of the "data" array adds a ChatMessege built from its "Message"
     * text and the side flag to chatArrayAdapter. An empty array adds nothing. A JSON parsing
     * error shows a toast with the exception text, and a request error shows "Unsuccessful".
     */
    public void loadMsg()
    {
        pDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                Get_Private+ "toid=" + res_id+ "&frid=" + to_provider,null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissing first closes the dialog even when the array is empty or
                        // parsing throws.
                        pDialog.dismiss();
                        try {
                            JSONArray data = response.getJSONArray("data");

                            if (data.length() > 0) {
                                pDialog.dismiss();

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    // adding each child node to HashMap key => value

                                    map.put("UserName", obj.getString("UserName"));
                                    map.put("Message", obj.getString("Message"));
                                    chatArrayAdapter.add(new ChatMessege(side,obj.getString("Message")));

                                }
                                pDialog.dismiss();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Sorry Try Again" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),
                        "Unsuccessful" , Toast.LENGTH_SHORT).show();
            }
        });
        AppRequestQueue.get(this).add(jsonObjReq);
    }

    @Override
    public void onLoginSuccess() {
        isLoggedIn = true;
    }

    @Override
    public void onLoginFailure() {
        isLoggedIn = false;
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onConnectionError() {

    }

    @Override
    public void onUserJoined() {

        // Connection callbacks are moved onto the UI thread before they touch activity state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUserJoined = true;
            }
        });
    }

    @Override
    public void onUserLeft() {

    }

    @Override

    public void onTyping() {

    }

    @Override
    public void onStopTyping() {

    }

    @Override
    public void onMessageSend() {
        // Polled on the callback thread, outside the runnable, so confirmations consume pending
        // texts strictly oldest first; an empty queue gives null, and a ChatBO with a null text is
        // added.
        final String sent = sending.poll();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    // saveMessage reads the message field, so it must hold the confirmed text
                    // before that call and is cleared only afterwards.
                    message = sent;

                    chatBOList.add(new ChatBO(res_id, message));
                    adapter.notifyDataSetChanged();
                    // After the add the list has at least one item, so the index is never
                    // negative; with 5 items it scrolls to 4.
                    chat_list.scrollToPosition(adapter.getItemCount()-1);
                    saveMessage();
                    message="";


            }
        });

    }

    @Override
    public void onMessageFailure() {
        // Drops the oldest pending text so the next confirmation pairs with the next text; the
        // failed text is neither shown nor saved.
        sending.poll();

    }

    @Override
    public void onNewMessage(String username, String message) {
    }

    public void clickBackButton(View view){
        finish();
    }

    private void showNotification(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    /**
     * POSTs MasterEmailID = res_id, ChatToEmailID = to_provider and Message = the current message
     * field. A status of 1 is taken as success. Any other status reads errorInfos from the
     * "Disconnected" object for a toast. If that object is missing, the JSONException is only
     * printed. A network error asks the user to resend.
     */
    public void saveMessage() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("MasterEmailID", res_id);
        params.put("ChatToEmailID", to_provider);
        params.put("Message", message);

        JSONObject jsonPost = new JSONObject(params);

        System.out.println("jsonpost_chat:"+jsonPost);
        //Http Jsonobject request
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, REGISTER_URL, jsonPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:"+response);
                try {

                    //hide progress
                    pDialog.dismiss();
                    int status = response.getInt("status");
                    System.out.println("status123:"+status);

                    if (status != 1) {
                        JSONObject jsonobject = response.getJSONObject("Disconnected");
                        Toast.makeText(ChatActivity.this, jsonobject.getString("errorInfos"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error are:"+error);
                Toast.makeText(ChatActivity.this, "Network Issue, Please resend your Message", Toast.LENGTH_LONG).show();
            }
        }


        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map < String, String > getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the JSON body type for the request.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());

        //Adding request to the queue
        requestQueue.add(objectRequest);

    }

    /**
     * Counts send-button clicks in count.
     */
    private void doIncrease() {
        ++count;

    }
    /**
     * Inflates activity_base with the given background and hides counterValuePanel when count is
     * 0; otherwise it writes the number, so 3 shows "3". It then measures the view with
     * unspecified specs, lays it out at its own measured size and snapshots it into a
     * BitmapDrawable.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_base, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is copied before the cache is disabled, because disabling it releases the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

}
