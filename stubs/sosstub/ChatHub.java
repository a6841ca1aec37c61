/*
 * A stand-in for the app's SignalR chat hub ("ChatHub", classic ASP.NET SignalR 1.3), used by the tests and the
 * start command. HTTPS calls (negotiate, abort) come through Backend's proxy; the WebSocket transport comes over TLS
 * (wss, Backend's certificate) to 127.0.0.1:443, where stubs/hosts points chat-hub.example, and goes on to the
 * WebSocket server on 127.0.0.1:18445. Methods Join(user), SendPrivateMessage(toUser, message), Typing(toUser);
 * pushed events userJoined(user), userLeft(user), addMessage(fromUser, message), typing(fromUser).
 */
package sosstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatHub {
    private static final int KEEP_ALIVE_SECONDS = 12;  // the client reconnects after this long without data
    private static final Gson gson = new Gson();
    private static final Map<String, String> tokens = new HashMap<>();      // connection token -> connection id
    private static final Map<String, String> users = new HashMap<>();       // connection id -> joined user id
    private static final Map<WebSocket, String> sockets = new HashMap<>();  // open socket -> connection id
    private static WebSocketServer server;
    private static long messageId;

    private ChatHub() {}

    /** Starts the WebSocket server, its TLS front on 127.0.0.1:443 and its keep-alives; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        CompletableFuture<Boolean> listening = new CompletableFuture<>();
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 18445)) {
            @Override public void onStart() { listening.complete(true); }
            @Override public void onOpen(WebSocket socket, ClientHandshake hs) { opened(socket, hs.getResourceDescriptor()); }
            @Override public void onMessage(WebSocket socket, String text) { received(socket, text); }
            @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) { closed(socket); }
            @Override public void onError(WebSocket socket, Exception e) {
                e.printStackTrace();
                if (socket == null) listening.complete(false);  // the server itself failed (port taken?)
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        if (!listening.completeOnTimeout(false, 10, TimeUnit.SECONDS).join())
            throw new IllegalStateException("chat hub: cannot listen on 127.0.0.1:18445");
        // TLS ends here, in the JDK, and the plain WebSocket stream goes on to the server above.
        try {
            ServerSocket tls = Backend.sslContext().getServerSocketFactory()
                    .createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
            Backend.daemon(() -> Backend.acceptLoop(tls, client -> Backend.forward(client, 18445)));
        } catch (Exception e) {
            throw new IllegalStateException("chat hub: cannot listen on 127.0.0.1:443", e);
        }
        server = ws;
        // Keep-alives a third of the timeout apart, as the SignalR server does.
        new Timer("chat-hub-keep-alive", true).schedule(new TimerTask() {
            @Override public void run() {
                synchronized (ChatHub.class) {
                    for (WebSocket socket : sockets.keySet()) send(socket, "{}");
                }
            }
        }, KEEP_ALIVE_SECONDS * 1000 / 3, KEEP_ALIVE_SECONDS * 1000 / 3);
    }

    /** Answers the client's HTTP calls below /signalr/: op is the last path segment. */
    public static String http(String op, Map<String, String> query) {
        if (!op.equalsIgnoreCase("negotiate")) return "{}";  // abort: the socket's close does the rest
        start();
        String token = UUID.randomUUID().toString(), id = UUID.randomUUID().toString();
        synchronized (ChatHub.class) {
            tokens.put(token, id);
        }
        return "{\"Url\":\"/signalr\",\"ConnectionToken\":\"" + token + "\",\"ConnectionId\":\"" + id + "\","
                + "\"KeepAliveTimeout\":" + KEEP_ALIVE_SECONDS + ",\"DisconnectTimeout\":30,\"TryWebSockets\":true,"
                + "\"ProtocolVersion\":\"1.3\",\"TransportConnectTimeout\":5}";
    }

    // /signalr/connect or /signalr/reconnect?transport=webSockets&connectionToken=...
    private static synchronized void opened(WebSocket socket, String resource) {
        Map<String, String> query = new HashMap<>();
        for (String pair : resource.substring(resource.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], UTF_8));
        }
        // An unknown token (say, from before a restart) gets a new connection rather than a refusal.
        String id = tokens.computeIfAbsent(query.getOrDefault("connectionToken", ""), t -> UUID.randomUUID().toString());
        // A reconnecting client leaves its old socket open (closing it from here would make the client close the
        // new one): just stop using it. The user is back only if the old socket had closed.
        boolean replaced = sockets.values().removeIf(id::equals);
        sockets.put(socket, id);
        String user = users.get(id);
        if (!resource.contains("/reconnect")) {
            send(socket, "{\"C\":\"" + ++messageId + "\",\"S\":1,\"M\":[]}");
        } else if (user != null && !replaced) {
            push(othersThan(socket), "userJoined", user);
        }
    }

    private static synchronized void closed(WebSocket socket) {
        String id = sockets.remove(socket);  // null for a socket replaced by a reconnect
        if (id != null && users.containsKey(id)) push(othersThan(socket), "userLeft", users.get(id));
    }

    // {"H":"ChatHub","M":method,"A":[args],"I":id} -> {"I":id,"R":true} or {"I":id,"E":error}
    private static synchronized void received(WebSocket socket, String text) {
        JsonObject call = gson.fromJson(text, JsonObject.class);
        if (call == null || !call.has("I")) return;
        String method = call.get("M").getAsString().toLowerCase(Locale.ROOT), id = sockets.get(socket), from = users.get(id);
        JsonArray args = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
        String error = null;
        if (!"ChatHub".equalsIgnoreCase(call.get("H").getAsString())) {
            error = "Unknown hub " + call.get("H");
        } else if (method.equals("join") && args.size() == 1) {
            users.put(id, args.get(0).getAsString());
            push(othersThan(socket), "userJoined", args.get(0).getAsString());
        } else if (method.equals("sendprivatemessage") && args.size() == 2 || method.equals("typing") && args.size() == 1) {
            if (from == null) {
                error = "Join the hub first";
            } else {
                List<WebSocket> to = new ArrayList<>();
                sockets.forEach((s, c) -> { if (args.get(0).getAsString().equals(users.get(c))) to.add(s); });
                if (method.equals("typing")) push(to, "typing", from);
                else push(to, "addMessage", from, args.get(1).getAsString());
            }
        } else {
            error = "Unknown method " + call.get("M") + " with " + args.size() + " argument(s)";
        }
        send(socket, "{\"I\":" + call.get("I") + (error == null ? ",\"R\":true}" : ",\"E\":" + gson.toJson(error) + "}"));
    }

    private static List<WebSocket> othersThan(WebSocket socket) {
        List<WebSocket> others = new ArrayList<>(sockets.keySet());
        others.remove(socket);
        return others;
    }

    private static void push(List<WebSocket> to, String event, String... args) {
        String text = "{\"C\":\"" + ++messageId + "\",\"M\":[{\"H\":\"ChatHub\",\"M\":\"" + event + "\",\"A\":" + gson.toJson(args) + "}]}";
        for (WebSocket socket : to) send(socket, text);
    }

    private static void send(WebSocket socket, String text) {
        try {
            socket.send(text);
        } catch (RuntimeException e) {  // closing meanwhile: onClose cleans up
        }
    }
}
