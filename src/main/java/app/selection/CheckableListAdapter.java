/*
 * Binds bulletin items into RecyclerView rows, each with an unread bubble, a type label and a
 * check button, and keeps a running count of checked items. onCheckToggled, selectAll,
 * deselectAll, setItems and removeItems each adjust selectedCount alongside the items' checked
 * flags. Listener callbacks and dataset refreshes are posted to a Handler on the main looper, so
 * they run on the UI thread after the current call returns. setItems resets the count but makes no
 * notify call of its own.
 */
package app.selection;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import app.binding.BulletinMessageBinding;

import app.common.BackgroundStyles;
import app.common.ResourceUtils;

import tortevio.BulletinListItem;

public class CheckableListAdapter extends RecyclerView.Adapter<CheckableListAdapter.ItemHolder> {
    /**
     * Running count of checked items, returned by getCheckedCount and passed to SelectionListener;
     * it is changed step by step, not recounted from the items.
     */
    int selectedCount = 0;
    Context context;
    Handler handler;
    ArrayList<BulletinListItem> items = new ArrayList<>();

    /**
     * Both listeners are optional; each notify path checks them for null before calling.
     */
    SelectionListener selectionListener;
    ItemClickListener itemClickListener;

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, BulletinListItem item);
    }

    public CheckableListAdapter(Context context) {
        this.context = context;

        // Binding the Handler to the main looper makes every posted refresh and listener call run
        // on the UI thread, whichever thread posted it.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Keeps the row's view binding so bindItem can reach each child view without looking it up.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        BulletinMessageBinding binding;
        ItemHolder(View v) {
            super(v);
            binding = BulletinMessageBinding.bind(v);
        }

        public BulletinMessageBinding getBinding() {
            return binding;
        }
    }
    public int getCheckedCount() {
        return selectedCount;
    }

    /**
     * Styles and fills one row, then wires its click handlers. The lambdas capture the position at
     * bind time, so they point at the right item only until the list changes and the rows are
     * rebound.
     */
    public void bindItem(ItemHolder holder, int position) {
        BulletinMessageBinding binding = holder.getBinding();
        BulletinListItem bulletinItem = items.get(position);

        BackgroundStyles.setRoundedBorderBackground(
                binding.choiceLayout,
                ResourceUtils.getColor(context, R.color.BulletinMessageBackground),
                3,  //lineWidth
                ResourceUtils.getColor(context, R.color.BulletinMessageStroke),
                25  //cornerRadius
        );

        binding.titleText.setText(bulletinItem.getTitle());
        binding.titleText.setTextColor(ResourceUtils.getColor(context, R.color.NormalTextColor));

        binding.messageText.setText(bulletinItem.getContent());
        // Setting both lines and maxLines to 3 fixes the message area at three lines whatever the
        // content length.
        binding.messageText.setLines(3);
        binding.messageText.setMaxLines(3);
        binding.messageText.setTextColor(ResourceUtils.getColor(context, R.color.NormalTextColor));

        BackgroundStyles.setRoundedHexBackground(
                binding.messageLevelText,
                "#FFFFFF",      //bgColor
                2,          //strokeWidth
                "#007AFF",      //strokeColor
                25          //cornerRadius
        );
        binding.messageLevelText.setText(bulletinItem.getTypeName());
        binding.messageLevelText.setTextColor(colorFor(bulletinItem.getType()));

        BackgroundStyles.setRoundedHexBackground(
                binding.newText,
                "#007AFF",      //bgColor
                0,          //strokeWidth
                "#00000000",//strokeColor
                1000          //cornerRadius
        );

        int bubble_visible;
        // Unread items show the bubble. INVISIBLE rather than GONE keeps the bubble's space, so
        // read and unread rows share the same layout.
        if (!bulletinItem.isRead()) bubble_visible = View.VISIBLE;
        else bubble_visible = View.INVISIBLE;

        binding.newText.setVisibility(bubble_visible);

        binding.choiceLayout.setOnClickListener((view) -> {
            dispatchItemClick(position, view);
        });

        // The checked state is restored from the item model, because a recycled holder still shows
        // its previous row's button state.
        binding.radioButton.setChecked(items.get(position).isChecked());

        binding.radioButton.setOnClickListener((view) -> {
            onCheckToggled(position, binding, view);
        });
    }

    private void dispatchItemClick(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, items.get(position));
        }
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedCount);
        }
    }

    /**
     * Flips the model flag and the button together and moves the count by one. Example: with a
     * count of 2, tapping a checked item sets it unchecked and the count to 1. The listener is
     * told through the handler.
     */
    private void onCheckToggled(int position, BulletinMessageBinding binding, View view) {
        boolean checked = items.get(position).isChecked();
        if(checked)
        {
            selectedCount--;
        } else
        {
            selectedCount++;
        }
        items.get(position).setChecked(!checked);
        binding.radioButton.setChecked(!checked);
        handler.post(() -> {
            notifySelectionChanged();
        });
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        BulletinMessageBinding binding = BulletinMessageBinding.inflate(inflater, parent, false);
        ItemHolder itemHolder = new ItemHolder(binding.getRootView());
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps an item type to a text colour: 1 gives #007AFF and any other value gives #000000.
     */
    private int colorFor(int color) {
        switch (color) {
            case 1:
                return Color.parseColor("#007AFF");
            default:
                return Color.parseColor("#000000");
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * Sets the count to the list size whatever it was before, so 5 items give 5. The posted
     * notifyDataSetChanged redraws the visible buttons.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(true);
        }
        selectedCount = items.size();
        handler.post(() -> {
            notifyAllSelected();
        });
    }

    /**
     * Sets the count to zero and unchecks every item, then redraws and notifies through the
     * handler.
     */
    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(false);
        }
        selectedCount = 0;
        handler.post(() -> {
            notifyAllDeselected();
        });
    }

    private void notifyAllSelected() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedCount);
        }
    }

    private void notifyAllDeselected() {
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedCount);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Replaces the contents of the adapter's own list and resets the count to zero.
     */
    public void setItems(ArrayList<BulletinListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        selectedCount = 0;
    }

    /**
     * Returns the first item with a matching bulletin id, or null; equals is called on each item's
     * id, so each id must be non-null.
     */
    public BulletinListItem findItemById(String bulletinId) {
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getBulletinId().equals(bulletinId)) return items.get(i);
        }
        return null;
    }

    /**
     * Marks every item with that bulletin id as read. The refresh is posted inside the loop, so an
     * empty list posts none.
     */
    public void checkItem(String bulletinId) {
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getBulletinId().equals(bulletinId)) items.get(i).setRead(true);
            handler.post(() -> {
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Joins the message ids of checked items with commas in list order; for example, checked ids 7
     * and 9 give "7,9".
     */
    public String getSelectedIds() {
        StringBuilder idsBuilder = new StringBuilder();
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).isChecked()) {
                if(idsBuilder.length()!=0) idsBuilder.append(",");
                idsBuilder.append(items.get(i).getMessageId());
            }
        }
        return idsBuilder.toString();
    }

    /**
     * Removes at most one item per id. selectedCount is reduced for each removed checked item.
     */
    public void removeItems(ArrayList<String> ids) {
        // Matching uses the message id, the same key getSelectedIds returns, not the bulletin id.
        for (int i = 0; i < ids.size(); i++) {
            for(int j = 0; j < items.size(); j++) {
                if(ids.get(i).equals(items.get(j).getMessageId())) {
                    if(items.get(j).isChecked()) selectedCount--;
                    // The break right after the removal stops j from stepping over the element
                    // that shifts into slot j.
                    items.remove(j);
                    break;
                }
            }
        }
        // A single posted refresh covers all the removals, and the listener receives the final
        // count.
        handler.post(()->{
            notifyDataSetChanged();
            notifySelectionChanged();
        });
    }
}
