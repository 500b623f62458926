/*
 * A RecyclerView adapter for the post chat list whose rows are read by position from the
 * PostMemberCache singleton rather than from a list held here. Each bind fills the image, title,
 * description, time and unread badge from that Member. The fields shown depend on the fragment's
 * addMode flag, and row backgrounds alternate. Clicks and long clicks go to ItemClickListener with
 * the bound position. refresh must be called after the cache changes, since the adapter keeps no
 * copy to compare against.
 */
package app.post;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.squareup.picasso.Picasso;

import app.chatpost.PostMemberCache;
import app.postdata.Member;

public class PostChatAdapter extends RecyclerView.Adapter<PostChatAdapter.PostChatViewHolder> {

    private Context context;
    /**
     * Only addMode is read from the fragment, and only at bind time, so changing it takes a
     * refresh to show.
     */
    private PostChatFragment mode;
    private final String logTag = "[LPC]";

    /**
     * May be null, in which case clicks and long clicks are ignored.
     */
    ItemClickListener listener;

    /* data is passed into the constructor */
    public PostChatAdapter(PostChatFragment mode, ItemClickListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * With addMode off, the description is shown; with it on, the subtitle is shown, or a single
     * space when the subtitle is null. A null description leaves the text unchanged, so a recycled
     * row keeps whatever it showed before.
     */
    private void bindDescription(PostChatViewHolder holder, int position) {


        Member item = PostMemberCache.getInstance().getItem(position);
        if (item != null) {

            if (!mode.addMode) {

                String description = item.getDescription();
                if (description != null) {
                    holder.description.setText(description);
                }
            } else {

                String subtitle = item.getSubtitle();
                if (subtitle != null) {
                    holder.description.setText(subtitle);
                } else {
                    holder.description.setText(" ");
                }
            }
        }
    }

    /**
     * The image path is appended to a fixed base address before Picasso loads it. A null path
     * skips the load and leaves the view's current image in place. context is always set by
     * onCreateViewHolder before any bind.
     */
    private void bindImage(PostChatViewHolder holder, int position) {


        String imagePath = "";


        Member item = PostMemberCache.getInstance().getItem(position);
        if (item != null) {
            imagePath = item.getImagePath();

            if (imagePath != null) {
                String absolutePath = "http://msgpic.fleet-media.example:8088/" + imagePath;
                Picasso.with(context)
                        .load(absolutePath)
                        .into(holder.image);
            }
        }
    }

    private void bindTitle(PostChatViewHolder holder, int position) {


        Member item = PostMemberCache.getInstance().getItem(position);
        if (item != null) {

            String title = item.getTitle();
            if (title != null) {
                holder.title.setText(title);
            }
        }
    }

    /**
     * The time is shown only in addMode. Otherwise the field is blanked to a single space.
     */
    private void bindTime(PostChatViewHolder holder, int position) {

        Member item = PostMemberCache.getInstance().getItem(position);
        if (item != null) {

            if (!mode.addMode) {

                holder.time.setText(" ");

            } else {

                String time = item.getTime();
                if (time != null) {
                    holder.time.setText(time);
                } else {
                    holder.time.setText(" ");
                }
            }
        }
    }

    /**
     * The badge is visible only in addMode with a nonzero count; for example, 3 shows "3" and 0
     * hides it. Outside addMode it is always hidden.
     */
    private void bindUnread(PostChatViewHolder holder, int position) {

        Member item = PostMemberCache.getInstance().getItem(position);
        if (item != null) {

            if (!mode.addMode) {
                holder.unread.setVisibility(View.GONE);
            } else {

                int unreadCount = item.getUnreadCount();
                if (unreadCount != 0) {
                    holder.unread.setVisibility(View.VISIBLE);
                    holder.unread.setText(String.valueOf(unreadCount));
                } else {
                    holder.unread.setVisibility(View.GONE);
                }

            }
        }
    }

    private void bindItem(PostChatViewHolder holder, int position) {

        // Skips filling the row when the cache has fewer entries than the position, but the
        // background is still set.
        if (PostMemberCache.getInstance().size() > position) {
            bindImage(holder, position);
            bindTitle(holder, position);
            bindDescription(holder, position);
            bindTime(holder, position);
            bindUnread(holder, position);
        }

        // Positions are never negative, so mod is 0 or 1. Even rows are fully transparent, and odd
        // rows are black at alpha 30 of 255; position 5, for example, gives mod 1 and a shaded
        // row.
        int mod = position % 2;
        if (mod == 0) {
            holder.layout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else if (mod == 1) {
            holder.layout.setBackgroundColor(Color.argb(30, 0, 0, 0));
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public PostChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Saved for Picasso in bindImage; it is the parent RecyclerView's context.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vhitem_postchat, parent, false);
        return new PostChatViewHolder(view);
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {

        return PostMemberCache.getInstance().size();


    }

    /**
     * Filling the row and wiring the clicks both happen in bindClickListeners.
     */
    @Override
    public void onBindViewHolder(PostChatViewHolder holder, int pos) {
        bindClickListeners(holder, pos);
    }

    // stores and recycles views as they are scrolled off screen
    class PostChatViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView description;
        TextView time;
        TextView unread;

        RelativeLayout layout;

        PostChatViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.id_postchat_item_image);
            title = (TextView) itemView.findViewById(R.id.id_postchat_item_title);
            description = (TextView) itemView.findViewById(R.id.id_postchat_item_desc);
            time = (TextView) itemView.findViewById(R.id.id_postchat_item_time);
            unread = (TextView) itemView.findViewById(R.id.id_postchat_item_unread);

            layout = (RelativeLayout) itemView.findViewById(R.id.id_postchat_layout);
        }
    }

    /**
     * The listeners are replaced on every bind and report the position passed at that bind. The
     * long-click handler returns true, which consumes the event so a plain click does not also
     * fire.
     */
    public void bindClickListeners(PostChatViewHolder holder, final int position) {

        bindItem(holder, position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "onBindViewHolder, onClick, pos=" + position);

                if (listener != null) {
                    listener.onItemAction(false, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Log.d(logTag, "onBindViewHolder, onLongClick, pos=" + position);

                if (listener != null) {
                    listener.onItemAction(true, position);
                }
                return true;
            }
        });
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        /**
         * longClick is true for a long press and false for a tap.
         */
        void onItemAction(boolean longClick, int position);
    }
}
