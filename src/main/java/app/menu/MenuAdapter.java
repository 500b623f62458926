/*
 * RecyclerView adapter that shows each PaymentMethodItem in the given list as a text row with its
 * icon above the title, and reports clicks through an OnItemClickListener with the item's tag.
 * onCreateViewHolder inflates one TextViewLayoutBinding per row, and onBindViewHolder fills it
 * through bindItem.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import app.binding.TextViewLayoutBinding;

import app.common.ResourceUtils;

public class MenuAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so changes to the caller's list appear only after the usual
     * notify calls; every element must be a PaymentMethodItem or bindItem's cast throws.
     */
    private final ArrayList items;
    private OnItemClickListener listener;

    public MenuAdapter(ArrayList list) {
        this.items = list;
    }


    /**
     * The listener field is read at click time, so a listener set after rows were bound still gets
     * their clicks; with none set, the click is dropped.
     */
    private void dispatchClick(PaymentMethodItem item, View view) {
        if (this.listener != null) {
            listener.onItemClick(item.getTag());
        }
    }

    public void bindItem(MenuViewHolder holder, int position) {
        PaymentMethodItem item = (PaymentMethodItem) items.get(position);
        TextViewLayoutBinding binding = holder.getBinding();
        Context context = binding.getRoot().getContext();

        // Colour and click handler are set on every bind because holders are reused for other
        // positions.
        binding.textView.setTextColor(ResourceUtils.getColor(context, R.color.NormalTextColor));
        binding.textView.setText(item.getTitle());
        binding.textView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
        binding.textView.setOnClickListener(v -> dispatchClick(item, v));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        TextViewLayoutBinding binding = TextViewLayoutBinding.inflate(inflater, parent, false);
        return new MenuViewHolder(binding);
    }

    // ✅ 設定點擊事件監聽器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MenuViewHolder) holder, position);
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        private final TextViewLayoutBinding binding;

        public MenuViewHolder(TextViewLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public TextViewLayoutBinding getBinding() {
            return binding;
        }
    }
}
