/*
 * Backs a chat list. Messages appended through add are kept in order, and each row's layout and
 * avatar are chosen by comparing the message's sender id with the two ids passed to the
 * constructor. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder sets the text and loads the avatar with Glide.
 */
package com.welronix.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welronix.app.R;
import com.welronix.app.beans.ChatMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {

    /**
     * These are the row kinds returned by getItemViewType: 0 means the current user sent the
     * message, and 1 covers every other sender.
     */
    private static final int From = 0;
    private static final int To = 1;
    private ArrayList<ChatMessage> messages;
    private long userId, otherId;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Both avatar sources are read on every bind, so a new value only shows once rows are rebound,
     * for instance after the next add.
     */
    public String otherAvatar, userAvatar;

    public ChatMessageAdapter(Context context, long userId, long otherId) {
        this.userId = userId;
        this.otherId = otherId;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        messages = new ArrayList<ChatMessage>();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public CircleImageView circleImageView;

        public ViewHolder(View view) {
            super(view);
            circleImageView = view.findViewById(R.id.civ_avatar);
            textView = view.findViewById(R.id.tvMessage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // viewType only ever comes from getItemViewType, so it is 0 or 1 here.
        switch (viewType) {
            case From:
                view = mInflater.inflate(R.layout.layout_chat_me, null);
                break;
            case To:
                view = mInflater.inflate(R.layout.layout_chat_other, null);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.textView.setText(message.getContent());
        // Only a sender equal to otherId gets the other avatar; every other id, including userId,
        // gets userAvatar.
        if (message.getSenderId() == otherId) {
            Glide.with(mContext).load(otherAvatar).centerCrop().crossFade().into(holder.circleImageView);
        } else {
            Glide.with(mContext).load(userAvatar).centerCrop().crossFade().into(holder.circleImageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        if (message.getSenderId() == userId)
            return From;
        else
            return To;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void add(ChatMessage message) {
        messages.add(message);
        // This redraws the whole list rather than only the appended row, which also reloads every
        // avatar.
        notifyDataSetChanged();
    }
}
