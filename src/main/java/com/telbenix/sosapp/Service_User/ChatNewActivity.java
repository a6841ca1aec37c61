/*
 * Shows a two-person conversation and keeps it in step with a chat connection and an HTTP history
 * service. On create it reads the opponent's name and ID from the intent and the user's id and
 * type from the session. It binds a RecyclerView to one shared list of ChatBO and fetches the
 * stored history. Each resume registers the activity as handler on the ChatConnection singleton
 * and names both participants, and onStop undoes that. A sent text waits in a queue until the
 * connection confirms it; it is then appended to the list and posted to the server for storage.
 */
package com.telbenix.sosapp.Service_User;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;
import com.telbenix.sosapp.chat.ChatBO;
import com.telbenix.sosapp.chat.ChatConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity create the chat between two user.
 */

public class ChatNewActivity extends BaseActivity implements ChatConnection.SocketChatHandler {
    private static final String REGISTER_URL = "https://chat-api.example/api/sos/PostInsertChatUserMessage";
    private static final String Get_Private="https://chat-api.example/api/sos/GetPrivateMsg?";

    EditText chatBox;
    TextView otherNameTxt;
    Button sendBtn, BookBtn;
    Button txtJob_Details;
    private TextView tvOpponentName;
    /**
     * Starts true, so sending works before any login callback arrives; only onLoginFailure clears
     * it and only onLoginSuccess sets it again.
     */
    boolean isLoggedIn = true;
    RecyclerView chat_list;
    /**
     * The adapter holds this same instance, so the list is changed in place with clear and add,
     * never replaced, or the adapter would stop seeing updates.
     */
    List<ChatBO> chatBOList;
    ChatAdapter adapter;
    String otherName = "";
    /**
     * Carries the text that saveMessage posts, because saveMessage takes no argument;
     * onMessageSend sets it just before that call and clears it after.
     */
    String message = "";
    // Texts sent to the hub and not yet confirmed, oldest first; the hub confirms them in that order.
    final Queue<String> sending = new ConcurrentLinkedQueue<>();
    String opponentID = "";
    /**
     * Written only inside runOnUiThread blocks by the join and leave callbacks.
     */
    boolean isUserJoined = false;

    ProgressDialog pDialog;
    /**
     * res_id is the session user's id; it is the sender when saving and the "toid" value when
     * loading history.
     */
    String res_id, msg_type;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout containerMsgIdentty;

    UserSessionManager session;
    String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.content_chat);
        // The caller must supply the "opponentName" and "opponentID" extras.
        Bundle bundle = getIntent().getExtras();
        otherName = bundle.getString("opponentName");
        opponentID = bundle.getString("opponentID");

        chat_list = (RecyclerView)findViewById(R.id.chat_list);
        chatBox = (EditText)findViewById(R.id.chatBox);
        otherNameTxt = (TextView)findViewById(R.id.otherNameTxt);
        tvOpponentName = (TextView) findViewById(R.id.tvOpponentName);
        sendBtn = (Button)findViewById(R.id.sendBtn);

        BookBtn= (Button)findViewById(R.id.bookBtn);

        txtJob_Details= (Button) findViewById(R.id.txtJobDetails);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        containerMsgIdentty = (LinearLayout) findViewById(R.id.containerMsgIdentty);

        // The dialog cannot be dismissed by the user; it is shown here and again by loadMsg, and
        // only loadMsg's callbacks hide it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setTitle("Wait");
        pDialog.setMessage("Please Wait.....");
        pDialog.show();

        session = new UserSessionManager(this);
        HashMap<String, String> user = session.getUserDetails();
        res_id = user.get("id");
        userType = user.get("usertype");

        // Copies the immutable empty list into a new ArrayList so that add and clear work on it.
        chatBOList =new ArrayList<>(Collections.EMPTY_LIST);
        // The adapter must exist before loadMsg, whose response handler calls
        // adapter.notifyDataSetChanged.
        setChatList();

        // onResume also calls loadMsg through initChat, so opening the screen sends two history
        // requests; a non-empty response clears the list first, so the second one replaces the
        // first rather than duplicating rows.
        loadMsg();

        initComponent();
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Whitespace-only input is rejected, but a message that passes is sent
                    // untrimmed.
                    if (chatBox.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(ChatNewActivity.this, "Please type a message", Toast.LENGTH_SHORT).show();
                    } else {
                        message =  chatBox.getText().toString();
                        // Clearing the box fires the TextWatcher, so one more showTyping call
                        // follows each send.
                        chatBox.setText("");
                        if(isLoggedIn) {
                            // Queued before sendMessage, so a confirmation that arrives at once
                            // still finds its text to poll.
                            sending.add(message);
                            ChatConnection.getInstance().sendMessage(message);
                        } else {
                            Toast.makeText(ChatNewActivity.this, "You are not in the chat Session", Toast.LENGTH_SHORT).show();
                        }
                }
            }
        });
        // Only "user" accounts see the Book button; it opens SendInvoice with the opponent's id
        // under "pid".
        if(userType.equals("user")){
            BookBtn.setVisibility(View.VISIBLE);
            BookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent user = new Intent(ChatNewActivity.this, SendInvoice.class);
                    Bundle b = new Bundle();

                    user.putExtra("pid", opponentID);
                    System.out.println("OpponentID"+opponentID);
                    startActivity(user);


                }
            });
        }else {BookBtn.setVisibility(View.GONE);}

        // The job details button finishes this activity, so going back from JobDetails does not
        // return to this chat.
        txtJob_Details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(ChatNewActivity.this, JobDetails.class);
                startActivity(i);
                finish();

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registerHandler call made in onResume.
        ChatConnection.getInstance().deregisterHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initChat();
    }

    private void initComponent() {
        chatBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs for every change to the box, including programmatic ones.
                ChatConnection.getInstance().showTyping();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initChat(){
        ChatConnection.getInstance().registerHandler(this);
        // The user's own id comes from SharedPreferenceUtil here, while saving and loading use the
        // session's res_id.
        ChatConnection.getInstance().initParticipants(new SharedPreferenceUtil().getUserId(this), opponentID);
        otherNameTxt.setText(otherName);
        loadMsg();
    }

    public void setChatList() {
        adapter = new ChatAdapter(this, this.chatBOList);
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Starts at the top; each later append scrolls to the last item instead.
        listLayoutManager.scrollToPosition(0);
        chat_list.setLayoutManager(listLayoutManager);
        chat_list.setAdapter(adapter);
        chat_list.setHasFixedSize(true);
        chat_list.setItemAnimator(new DefaultItemAnimator());
        // Stops any swipe-refresh indicator.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoginSuccess() {
        showNotification("You have joined in the chat session");
        isLoggedIn = true;
    }

    @Override
    public void onLoginFailure() {
        showNotification("Failed to join the chat");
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
        showNotification(otherName + " have joined the chat session");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUserJoined = true;
            }
        });
    }

    @Override
    public void onUserLeft() {
        showNotification(otherName + " have left the chat session");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isUserJoined = false;
            }
        });
    }

    @Override
    public void onTyping() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onStopTyping() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onMessageSend() {
        // Polled on the callback thread, before posting, so each confirmation removes exactly one
        // entry even if the UI runnables run later.
        final String sent = sending.poll();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message = sent;
                // Own messages carry the user's id as sender, unlike incoming ones.
                chatBOList.add(new ChatBO(new SharedPreferenceUtil().getUserId(ChatNewActivity.this), message));
                adapter.notifyDataSetChanged();
                chat_list.scrollToPosition(adapter.getItemCount() - 1);
                // Runs after message is set and before it is cleared, so the confirmed text is
                // what gets stored.
                saveMessage();
                message = "";
            }
        });
        showNotification("Send Successfully");
    }

    @Override
    public void onMessageFailure() {
        // Drops the oldest pending text so later confirmations still line up with the queue.
        sending.poll();
        showNotification("Failed to send the message");
    }

    @Override
    public void onNewMessage(final String username, final String tempMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatBOList.add(new ChatBO("", tempMessage));
                adapter.notifyDataSetChanged();
                chat_list.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        showNotification("New message arrived");
    }

    private void showNotification(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Posts the current user id, the opponent id and message as JSON. A status other than 1 shows
     * the errorInfos text from the response's "Disconnected" object, and JSON errors are only
     * printed. A network error only shows a toast; the text is not queued again.
     */
    public void saveMessage() {

        Map<String, String> params = new HashMap<>();
        params.put("MasterEmailID", res_id);
        params.put("ChatToEmailID", opponentID);
        params.put("Message",message);

        JSONObject jsonPost = new JSONObject(params);
        System.out.println("jsonpost_chat:" + jsonPost);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, REGISTER_URL, jsonPost, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response:" + response);
                try {
                    int status = response.getInt("status");
                    System.out.println("status123:" + status);
                    if (status != 1) {
                        JSONObject jsonobject = response.getJSONObject("Disconnected");
                        Toast.makeText(ChatNewActivity.this, jsonobject.getString("errorInfos"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error are:" + error);
                Toast.makeText(ChatNewActivity.this, "Network Issue, Please resend your Message", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Uses the shared request queue from AppRequestQueue with the application context.
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        requestQueue.add(objectRequest);
    }

    /**
     * Fetches history for the pair, with res_id as "toid" and opponentID as "frid". An empty
     * "chat_history" array leaves the current list untouched. Each row is added with its "from"
     * value as sender.
     */
    public void loadMsg() {
        pDialog.show();
        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
               Get_Private+"toid="+res_id+"&frid="+opponentID, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        System.out.println("ALEX: GetPrivateMsg: " +response.toString());

                        try {

                            JSONArray data = response.getJSONArray("chat_history");
                            if (data.length() > 0) {
                                chatBOList.clear();
                                for (int i = 0; i < data.length(); i++) {

                                    JSONObject obj = data.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("from", obj.getString("from"));
                                    map.put("to", obj.getString("to"));
                                    map.put("Message", obj.getString("Message"));

                                    // The opponent's name header becomes visible only when some
                                    // history exists.
                                    containerMsgIdentty.setVisibility(View.VISIBLE);
                                    tvOpponentName.setText(otherName);

                                    chatBOList.add(new ChatBO(obj.getString("from"),obj.getString("Message")));
                                    // The adapter is notified and scrolled once per row, not once
                                    // for the whole batch.
                                    adapter.notifyDataSetChanged();
                                    chat_list.scrollToPosition(adapter.getItemCount() - 1);
                                }
                            }
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // A missing key in the response also lands here, after any rows
                            // already added.
                            Toast.makeText(getApplicationContext(),
                                    "Unsuccessful! Resend Your Message" + e.getMessage(), Toast.LENGTH_SHORT).show();

                            if (pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // hide the progress dialog
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }
                });

        AppRequestQueue.get(this).add(jsonObjReq);
    }
}
