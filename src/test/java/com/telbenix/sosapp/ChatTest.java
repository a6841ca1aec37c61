/*
 * These tests check live chat from both sides. The app's screens use the shared Connection, and a
 * second HubConnection plays the opponent, recording what it hears in a thread-safe list. Each
 * test acts through the screen and then compares three things: the opponent's recorded events, the
 * rows the chat adapter binds and the history the chat API saved. Saving happens in the
 * background, so history is compared as a set wherever two sends race.
 */
package com.telbenix.sosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.signalr4j.client.NullLogger;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.telbenix.sosapp.Adapter.ChatAdapter;
import com.telbenix.sosapp.Service_User.ChatActivity;
import com.telbenix.sosapp.Service_User.ChatNewActivity;
import com.telbenix.sosapp.Service_User.Connection;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sosstub.ChatHub;

/** Live chat between the app and a second user, through the hub stand-in. */
public class ChatTest extends SosTest {

    /**
     * The hub starts once for the whole class, before any test connects to it.
     */
    @BeforeClass
    public static void startHub() {
        ChatHub.start();
    }

    /** The other side of the chat: a second hub client, joined as userId, recording what it hears. */
    private static HubProxy otherUser(String userId, List<String> heard) throws Exception {
        // Uses the same address and hub name as ChatConnection, so both clients meet on one hub.
        HubConnection connection = new HubConnection("https://chat-hub.example", "", true, new NullLogger());
        HubProxy proxy = connection.createHubProxy("ChatHub");
        // Handlers are attached before start(), so nothing sent right after joining is missed.
        // Each entry is formatted for contains() checks such as "<id> typing".
        proxy.on("addMessage", (from, message) -> heard.add(from + ": " + message), String.class, String.class);
        proxy.on("typing", from -> heard.add(from + " typing"), String.class);
        proxy.on("userJoined", user -> heard.add(user + " joined"), String.class);
        // Blocks up to 10 seconds for the connection and 5 for Join, so the opponent is in the hub
        // before the screen opens.
        connection.start().get(10, TimeUnit.SECONDS);
        proxy.invoke(Boolean.class, "Join", userId).get(5, TimeUnit.SECONDS);
        return proxy;
    }

    /** Binds the row at position into holder, as the list does when it scrolls, and returns holder. */
    private static ChatAdapter.ChatViewHolder bind(RecyclerView list, ChatAdapter.ChatViewHolder holder, int position) {
        ((ChatAdapter) list.getAdapter()).onBindViewHolder(holder, position);
        return holder;
    }

    /** The texts of entries from to to-1: saves sent together may reach the backend in either order. */
    private static Set<String> texts(JSONArray history, int from, int to) {
        // Equal texts collapse into one entry, so this cannot tell one "First" from two.
        Set<String> texts = new HashSet<>();
        for (int i = from; i < to; i++) texts.add(history.optJSONObject(i).optString("Message"));
        return texts;
    }

    private static JSONArray history(String me, String other) {
        // Asks for the saved conversation between the pair, with me as toid and other as frid, and
        // returns its chat_history array.
        return api("https://chat-api.example/api/sos/GetPrivateMsg?toid=" + me + "&frid=" + other, null).optJSONArray("chat_history");
    }

    @Test
    public void connectionJoinsTheHubWithoutHoldingTheScreen() {
        // The flag is static and shared, so it is reset in case an earlier test left it true.
        Connection.isConnect = false;
        Connection connection;
        // Holding the ChatHub lock proves that starting the screen returns before the hub answers,
        // because isConnect is still false inside the block.
        synchronized (ChatHub.class) {  // the hub negotiates nothing until the screen is up
            connection = start(Connection.class);
            assertFalse(Connection.isConnect);
        }
        // After the lock is released the connection finishes in the background, and the screen's
        // id must equal the shared connection's.
        waitFor(() -> connection.ConnectionId != null);
        assertTrue(Connection.isConnect);
        assertEquals(Connection.conn.getConnectionId(), connection.ConnectionId);
    }

    @Test
    public void twoUsersChatLive() throws Exception {
        String providerId = signIn("provider", "Chet Provider");
        String userId = signIn("user", "Chloe User");
        // A message saved beforehand from the provider to the user must be the list's only row
        // before any live traffic.
        api("https://chat-api.example/api/sos/PostInsertChatUserMessage", json("MasterEmailID", providerId, "ChatToEmailID", userId, "Message", "Earlier"));
        List<String> heard = new CopyOnWriteArrayList<>();
        HubProxy provider = otherUser(providerId, heard);

        Activity chat = start(ChatNewActivity.class, "opponentName", "Chet Provider", "opponentID", providerId);
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Both must hold: the opponent heard the user join, and the saved history row was loaded.
        waitFor(() -> heard.contains(userId + " joined") && list.getAdapter().getItemCount() == 1);

        // The opponent's live message arrives through the addMessage event and brings the list to
        // two rows.
        provider.invoke("SendPrivateMessage", userId, "Live from the provider").get(5, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        EditText chatBox = chat.findViewById(R.id.chatBox);
        chatBox.setText("Hello provider");
        click(chat, R.id.sendBtn);
        // Sending adds a third row and saves the message, so history grows from 1 to 2 entries.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && history(userId, providerId).length() == 2);
        // Both the typing signal and the message reach the opponent, keyed by the user's id.
        assertTrue(heard.contains(userId + " typing"));
        assertTrue(heard.contains(userId + ": Hello provider"));
        // One holder is rebound to each position, as a recycled row would be, so each check also
        // proves the other layout was hidden again.
        ChatAdapter.ChatViewHolder row = ((ChatAdapter) list.getAdapter()).onCreateViewHolder(list, 0);
        // Rows 0 and 1 came from the provider, so they show the opponent layout, and the last one
        // bound holds the live text.
        for (int position : new int[] {0, 1}) {
            View opponent = bind(list, row, position).itemView.findViewById(R.id.oppoenetLayout);
            assertEquals(View.VISIBLE, opponent.getVisibility());
            assertEquals(View.GONE, row.itemView.findViewById(R.id.selfLayout).getVisibility());
        }
        assertEquals("Live from the provider", ((TextView) row.itemView.findViewById(R.id.opponentTxtView)).getText().toString());
        bind(list, row, 2);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.selfLayout).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.oppoenetLayout).getVisibility());
        assertEquals("Hello provider", ((TextView) row.itemView.findViewById(R.id.selfTxtView)).getText().toString());

        // An empty box is refused with the toast, and the later count of five rows shows it added
        // nothing.
        click(chat, R.id.sendBtn);
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());

        // A second message sent before the hub confirms the first: each is shown and saved as typed.
        for (String text : new String[] {"First", "Second"}) {
            chatBox.setText(text);
            click(chat, R.id.sendBtn);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 5 && history(userId, providerId).length() == 4);
        assertEquals(Set.of("First", "Second"), texts(history(userId, providerId), 2, 4));
        // The list keeps typing order, even though the saved order may differ.
        assertEquals("First", ((TextView) bind(list, row, 3).itemView.findViewById(R.id.selfTxtView)).getText().toString());
        assertEquals("Second", ((TextView) bind(list, row, 4).itemView.findViewById(R.id.selfTxtView)).getText().toString());
        // The test ends only once networkThreads() reports 4 or fewer.
        waitFor(() -> networkThreads() <= 4);
    }

    @Test
    public void chatActivitySendsOnlyATypedMessage() {
        String providerId = signIn("provider", "Cal Provider");
        String userId = signIn("user", "Cora User");
        // ChatActivity takes the opponent through several extras, here all naming the same
        // provider.
        Activity chat = start(ChatActivity.class, "to_id", providerId, "to_user", "Cal Provider", "providerID", providerId,
                "providerEmail", "cal@mail.example", "providerName", "Cal Provider");
        EditText message = chat.findViewById(R.id.edit_message);
        // Clicking with an empty field sets an error on it, and the history later holds only the
        // two typed texts.
        click(chat, R.id.btnChat);
        assertNotNull(message.getError());

        // Sending begins only after the shared connection reports it is connected.
        waitFor(() -> Connection.isConnect);
        for (String text : new String[] {"Are you free today?", "At noon?"}) {  // the second before the first is confirmed
            message.setText(text);
            click(chat, R.id.btnChat);
        }
        waitFor(() -> history(userId, providerId).length() == 2);
        assertEquals(Set.of("Are you free today?", "At noon?"), texts(history(userId, providerId), 0, 2));
        RecyclerView list = chat.findViewById(R.id.chat_list);
        // Only the two sent messages are listed, each in the self layout and in the order they
        // were typed.
        assertEquals(2, list.getAdapter().getItemCount());
        ChatAdapter.ChatViewHolder row = ((ChatAdapter) list.getAdapter()).onCreateViewHolder(list, 0);
        assertEquals("Are you free today?", ((TextView) bind(list, row, 0).itemView.findViewById(R.id.selfTxtView)).getText().toString());
        assertEquals("At noon?", ((TextView) bind(list, row, 1).itemView.findViewById(R.id.selfTxtView)).getText().toString());
    }
}
