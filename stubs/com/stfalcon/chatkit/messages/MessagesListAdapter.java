// Stand-in for ChatKit (com.stfalcon.chatkit, not served): the adapter of a MessagesList. It keeps the
// messages newest first (the list is laid out from the bottom), shows each as a row with the author's
// avatar and name (incoming), the text and the time, and has the add/update/delete, click, selection and
// load-more members the app uses.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private final List<MESSAGE> selected = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private OnLoadMoreListener loadMoreListener;
    private SelectionListener selectionListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private int viewClickId;
    private OnMessageViewClickListener<MESSAGE> onMessageViewClickListener;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    /** Adds a message as the newest one, and scrolls to it when scroll is true. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Replaces the message with the same id; false when there is none. */
    public boolean update(MESSAGE message) {
        int position = indexOf(message.getId());
        if (position < 0) {
            return false;
        }
        items.set(position, message);
        notifyItemChanged(position);
        return true;
    }

    public void delete(MESSAGE message) {
        int position = indexOf(message.getId());
        if (position >= 0) {
            items.remove(position);
            selected.remove(message);
            notifyItemRemoved(position);
        }
    }

    public void clear(boolean notifyDataSetChanged) {
        items.clear();
        selected.clear();
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public void setOnMessageViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> onMessageViewClickListener) {
        this.viewClickId = viewId;
        this.onMessageViewClickListener = onMessageViewClickListener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    void onLoadMore(int page) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MESSAGE getItem(int position) {
        return items.get(position);
    }

    private int indexOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            String itemId = items.get(i).getId();
            if (itemId != null && itemId.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView avatar = new ImageView(context);
        int avatarId = context.getResources().getIdentifier("messageUserAvatar", "id", context.getPackageName());
        if (avatarId != 0) {
            avatar.setId(avatarId);
        }
        int size = (int) (36 * density);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(size, size);
        avatarParams.rightMargin = pad;
        row.addView(avatar, avatarParams);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setTextSize(12);
        TextView text = new TextView(context);
        text.setTextSize(16);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        TextView time = new TextView(context);
        time.setTextSize(11);
        column.addView(name);
        column.addView(text);
        column.addView(time);
        row.addView(column, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageHolder(row, avatar, column, name, text, time);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
        holder.row.setGravity(outgoing ? Gravity.END : Gravity.START);
        holder.column.setGravity(outgoing ? Gravity.END : Gravity.START);
        holder.avatar.setVisibility(outgoing ? View.GONE : View.VISIBLE);
        holder.name.setVisibility(outgoing ? View.GONE : View.VISIBLE);
        if (!outgoing && message.getUser() != null) {
            holder.name.setText(message.getUser().getName());
            String avatarUrl = message.getUser().getAvatar();
            if (imageLoader != null && avatarUrl != null && !avatarUrl.isEmpty()) {
                imageLoader.loadImage(holder.avatar, avatarUrl, null);
            }
        }
        holder.text.setText(message.getText());
        holder.text.setBackgroundColor(outgoing ? Color.parseColor("#D6EBFF") : Color.parseColor("#EDEDED"));
        holder.time.setText(message.getCreatedAt() == null ? "" : DateFormat.format("HH:mm", message.getCreatedAt()));
        holder.row.setSelected(selected.contains(message));

        holder.row.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                toggleSelection(message, holder.row);
            } else if (onMessageClickListener != null) {
                onMessageClickListener.onMessageClick(message);
            }
        });
        holder.row.setOnLongClickListener(v -> {
            if (selectionListener == null) {
                return false;
            }
            toggleSelection(message, holder.row);
            return true;
        });
        View clickView = viewClickId == 0 ? null : holder.row.findViewById(viewClickId);
        if (clickView != null) {
            clickView.setOnClickListener(onMessageViewClickListener == null ? null
                    : v -> onMessageViewClickListener.onMessageViewClick(v, message));
        }
    }

    private void toggleSelection(MESSAGE message, View row) {
        if (selected.contains(message)) {
            selected.remove(message);
        } else {
            selected.add(message);
        }
        row.setSelected(selected.contains(message));
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final ImageView avatar;
        final LinearLayout column;
        final TextView name;
        final TextView text;
        final TextView time;

        MessageHolder(LinearLayout row, ImageView avatar, LinearLayout column, TextView name, TextView text, TextView time) {
            super(row);
            this.row = row;
            this.avatar = avatar;
            this.column = column;
            this.name = name;
            this.text = text;
            this.time = time;
        }
    }
}
