/*
 * Opens a hub connection when the activity is created and stores it in static fields, so later
 * instances of this class see the same connection. Connecting waits on the start future, so it
 * runs on a background thread. isConnect guards the setup: once it is true, later creations skip
 * making a new connection and only read the existing connection's ID.
 */
package com.telbenix.sosapp.Service_User;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;

public class Connection extends AppCompatActivity {
    /**
     * Set to true only after the connection reports the "Connected" state.
     */
    public static boolean isConnect = false;
    public static HubProxy proxy;
    public static HubConnection conn;
    public String ConnectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("isConnect:" +isConnect);
        Logger logger = new Logger() {
            @Override
            public void log(String message, LogLevel level) {
                System.out.println(message);
            }
        };
        // Connecting waits for the hub, so it runs off the main thread.
        new Thread(() -> {
        // Builds a new connection only when no earlier run marked one as connected.
        if(!isConnect) {
            conn = new HubConnection("https://chat-hub.example", "", true, logger);
            System.out.println("check_conn" + conn.getConnectionData());
            proxy = conn.createHubProxy("ChatHub");
            SignalRFuture<Void> awaitConnection = conn.start();
            try {
                // Blocks this background thread until the hub finishes connecting or fails.
                awaitConnection.get();
            } catch (Exception e) {
                e.printStackTrace();
                // On a failed start the thread stops here, leaving isConnect false so the next
                // creation tries again.
                return;
            }
        }
            if(conn != null) {
                // Compares the state by its name string.
                if (conn.getState().toString().equals("Connected")) {
                    isConnect = true;
                }
            }
            else {
                isConnect = false;
            }

        ConnectionId = conn.getConnectionId();
        System.out.println("ConnectionId:" +ConnectionId);
        Log.i("Test Message", "Connection ID = " + conn.getConnectionId());
        }).start();
    }
}
