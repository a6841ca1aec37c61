/*
 * The chat screens' link to the SignalR chat hub: shares the app's one hub connection (Connection.conn /
 * Connection.proxy), starting it in the background when there is none, joins the hub as "me" and hands the
 * registered screen the events that concern "other". Callbacks arrive on the client's threads.
 */
package com.telbenix.sosapp.chat;

import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.telbenix.sosapp.Service_User.Connection;

import java.util.function.Consumer;

public class ChatConnection {

    public interface SocketChatHandler {
        void onLoginSuccess();
        void onLoginFailure();
        void onConnect();
        void onDisconnect();
        void onConnectionError();
        void onUserJoined();
        void onUserLeft();
        void onTyping();
        void onStopTyping();
        void onMessageSend();
        void onMessageFailure();
        void onNewMessage(String username, String message);
    }

    private static ChatConnection instance;
    private volatile SocketChatHandler handler;
    private volatile String me, other;
    private HubConnection listened;  // the connection whose events are already relayed

    public static synchronized ChatConnection getInstance() {
        if (instance == null) {
            instance = new ChatConnection();
        }
        return instance;
    }

    public void registerHandler(SocketChatHandler handler) {
        this.handler = handler;
    }

    public void deregisterHandler() {
        handler = null;
    }

    /** Joins the hub as me (once connected) and follows other. */
    public synchronized void initParticipants(String me, String other) {
        this.me = me;
        this.other = other;
        HubConnection conn = Connection.conn;
        if (conn == null || conn.getState() == ConnectionState.Disconnected) {
            conn = new HubConnection("https://chat-hub.example", "", true, (message, level) -> {
                if (level == LogLevel.Critical) {
                    System.out.println(message);
                }
            });
            Connection.conn = conn;
            Connection.proxy = conn.createHubProxy("ChatHub");
            listen(conn, Connection.proxy);
            conn.start();  // does not block; the connected event joins
        } else {
            listen(conn, Connection.proxy);
            if (conn.getState() == ConnectionState.Connected) {
                join();
            }
        }
    }

    public void sendMessage(String text) {
        if (!connected() || other == null) {
            fire(SocketChatHandler::onMessageFailure);
            return;
        }
        Connection.proxy.invoke(Boolean.class, "SendPrivateMessage", other, text)
                .done(ok -> fire(Boolean.TRUE.equals(ok) ? SocketChatHandler::onMessageSend : SocketChatHandler::onMessageFailure))
                .onError(e -> fire(SocketChatHandler::onMessageFailure));
    }

    public void showTyping() {
        if (connected() && other != null) {
            Connection.proxy.invoke("Typing", other);
        }
    }

    private void listen(HubConnection conn, HubProxy proxy) {
        if (listened == conn) {
            return;
        }
        listened = conn;
        conn.connected(() -> {
            Connection.isConnect = true;
            fire(SocketChatHandler::onConnect);
            join();
        });
        // conn.closed() would be overridden by the WebSocket transport, hence the state change.
        conn.stateChanged((oldState, newState) -> {
            if (newState == ConnectionState.Disconnected) {
                Connection.isConnect = false;
                fire(SocketChatHandler::onDisconnect);
            }
        });
        // Once connected, transport errors make the client reconnect and the errors it still reports
        // are failed invocations, answered by sendMessage / join themselves.
        conn.error(e -> {
            if (conn.getState() != ConnectionState.Connected) {
                fire(SocketChatHandler::onConnectionError);
            }
        });
        proxy.on("addMessage", (from, message) -> {
            if (from.equals(other)) {
                fire(h -> h.onNewMessage(from, message));
            }
        }, String.class, String.class);
        proxy.on("typing", from -> fireAbout(from, SocketChatHandler::onTyping), String.class);
        proxy.on("userJoined", user -> fireAbout(user, SocketChatHandler::onUserJoined), String.class);
        proxy.on("userLeft", user -> fireAbout(user, SocketChatHandler::onUserLeft), String.class);
    }

    private void join() {
        if (me == null || !connected()) {
            return;
        }
        Connection.proxy.invoke(Boolean.class, "Join", me)
                .done(ok -> fire(Boolean.TRUE.equals(ok) ? SocketChatHandler::onLoginSuccess : SocketChatHandler::onLoginFailure))
                .onError(e -> fire(SocketChatHandler::onLoginFailure));
    }

    private boolean connected() {
        return Connection.conn != null && Connection.conn.getState() == ConnectionState.Connected;
    }

    private void fireAbout(String user, Consumer<SocketChatHandler> event) {
        if (user.equals(other)) {
            fire(event);
        }
    }

    private void fire(Consumer<SocketChatHandler> event) {
        SocketChatHandler h = handler;
        if (h != null) {
            event.accept(h);
        }
    }
}
