// Stand-in for ChatKit (com.stfalcon.chatkit, not served): the RecyclerView that shows a
// MessagesListAdapter, newest message at the bottom, asking the adapter for more when the oldest rows
// come into view.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessagesList extends RecyclerView {

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        clearOnScrollListeners();
        addOnScrollListener(new OnScrollListener() {
            private int page;
            private int requestedAt = -1;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = adapter.getItemCount();
                if (count > 0 && count != requestedAt && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                    requestedAt = count;
                    adapter.onLoadMore(++page);
                }
            }
        });
        super.setAdapter(adapter);
    }
}
