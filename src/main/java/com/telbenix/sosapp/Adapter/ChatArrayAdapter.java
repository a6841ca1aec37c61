package com.telbenix.sosapp.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telbenix.sosapp.Service_User.ChatMessege;

/**
 * Holds the chat messages of ChatActivity's list.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessege> {

    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
