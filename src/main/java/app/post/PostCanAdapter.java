/*
 * Adapts a list of CanMessage entries to a grid in which each cell is a text view showing the
 * message text on a fixed button-shaped background. A cell view is inflated only when no recycled
 * view is supplied. Every bind overwrites the background and text.
 */
package app.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.energyworldlimited.onetaxi.R;

import app.postdata.CanMessage;

import java.util.ArrayList;

public class PostCanAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;

    public PostCanAdapter(Context context, ArrayList items) {

        this.context = context;
        this.items = items;
    }

    private void bindCanMsg(View convertView, int position) {

        TextView textView = (TextView) convertView.findViewById(R.id.id_post_can_msg);

        CanMessage canMsg = messageAt(position);

        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_can_msg_btn));
        textView.setText(canMsg.getText());
    }

    /**
     * Returns null when the list is null or the position is not below its size.
     */
    public CanMessage messageAt(int position) {

        if (items != null && items.size() > position) {
            return ((CanMessage) items.get(position));
        }
        return null;
    }

    /**
     * A null argument is ignored and the current list is kept. The new list is held by reference,
     * so later changes to it show up after a notify.
     */
    public void setItems(ArrayList items) {
        if (items != null)
            this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messageAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.griditem_postcanlist, null);
        }

        bindCanMsg(convertView, position);

        return convertView;
    }
}
