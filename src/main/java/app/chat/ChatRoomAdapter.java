/*
 * RecyclerView adapter for chat-room rows, built on FilterableListAdapter. onCreateViewHolder
 * inflates item_chat_room into a ChatRoomHolder that caches five views. Binding is routed through
 * bindChatRoom, which opens a DispatchDao on the adapter's context for each bind. Filtering
 * reaches handleMessage through matches.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.FilterableListAdapter;
import app.msgstore.DispatchDao;

import com.energyworldlimited.onetaxi.R;

public class ChatRoomAdapter extends FilterableListAdapter {

    public ChatRoomAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean matches(Object object, String queryText) {
        // A null item throws NullPointerException before the query test runs.
        java.util.Objects.requireNonNull(object);
        return handleMessage(null, queryText);
    }

    protected boolean handleMessage(BaseChatModel chatModel, String queryText) {
        // Unimplemented: always throws NullPointerException.
        throw null;
    }

    public void bindChatRoom(ChatRoomHolder holder, int position) {
        // The item at this position must be non-null.
        java.util.Objects.requireNonNull(getItem(position));
        DispatchDao dao = new DispatchDao(context);
        dao.open();
        // Unimplemented: always throws NullPointerException.
        throw null;
    }

    @NonNull
    @Override
    public ChatRoomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_room, parent, false);
        return new ChatRoomHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ChatRoomHolder.
        bindChatRoom((ChatRoomAdapter.ChatRoomHolder) holder, position);
    }

    /**
     * View lookups run once per inflated row, so rebinding does not repeat findViewById.
     */
    class ChatRoomHolder extends RecyclerView.ViewHolder {

        private ImageView roomImage;
        private TextView titleView;
        private TextView subtitleView;
        private TextView timeView;
        private TextView unreadView;

        public ChatRoomHolder(@NonNull View itemView) {
            super(itemView);

            roomImage = itemView.findViewById(R.id.img_chat_room);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            timeView = itemView.findViewById(R.id.tv_time);
            unreadView = itemView.findViewById(R.id.tv_unread);
        }
    }
}
