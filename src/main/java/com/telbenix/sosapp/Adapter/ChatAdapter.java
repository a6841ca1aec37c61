/*
 * Renders a list of chat messages as RecyclerView rows, each showing either the "self" bubble or
 * the "opponent" bubble. A message counts as the user's own when its user ID equals the ID that
 * SharedPreferenceUtil returns for the stored context, so that stored ID must be readable every
 * time a row is bound.
 */
package com.telbenix.sosapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Utils.SharedPreferenceUtil;
import com.telbenix.sosapp.chat.ChatBO;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private List<ChatBO> chatBOList;
    private Context context;

    public ChatAdapter(Context context, List<ChatBO> chatBOList) {
        this.chatBOList = chatBOList;
        this.context = context;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_row_layout, null);
        return new ChatViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        ChatBO chatBO = chatBOList.get(position);

        // The current user's ID is read again on every bind; a null return would throw on the
        // equals call below.
        String userID = new SharedPreferenceUtil().getUserId(context);

        if (userID.equals(chatBO.getUserID())) {
            // Both layouts are set in each branch because a recycled holder may still show the
            // other bubble from the message it held before.
            holder.oppoenetLayout.setVisibility(View.GONE);
            holder.selfLayout.setVisibility(View.VISIBLE);
            holder.selfTxtView.setText(chatBO.getMessage());
        } else {
            holder.oppoenetLayout.setVisibility(View.VISIBLE);
            holder.selfLayout.setVisibility(View.GONE);
            holder.opponentTxtView.setText(chatBO.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return this.chatBOList.size();
    }

    /**
     * Holds the two bubble layouts and their text views, looked up once per inflated row so
     * binding only toggles visibility and sets text.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout oppoenetLayout, selfLayout;
        TextView selfTxtView, opponentTxtView;

        public ChatViewHolder(View view) {
            super(view);

            oppoenetLayout = (RelativeLayout) view
                    .findViewById(R.id.oppoenetLayout);
            selfLayout = (RelativeLayout) view.findViewById(R.id.selfLayout);

            selfTxtView = (TextView) view.findViewById(R.id.selfTxtView);
            opponentTxtView = (TextView) view
                    .findViewById(R.id.opponentTxtView);
        }
    }

}
