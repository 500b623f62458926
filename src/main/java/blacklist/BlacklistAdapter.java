/*
 * Shows blacklist entries in a RecyclerView and lets the user flip each entry between blocked and
 * unblocked. A row is drawn in normal colours when its blackSet flag is "0" and in red for any
 * other value. A tap on the row's label works on a clone of the entry. Blocking asks for
 * confirmation first, while unblocking does not, and either way the clone is sent through
 * SetBlackListTask behind a loading dialog. On success the listener is called with null, so the
 * owner can reload and pass fresh entries to setItems; the adapter never edits its own list on a
 * toggle.
 */
package blacklist;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ValueCallback2;

import app.blacklist.BlackListEntry;
import app.blacklist.SetBlackListTask;
import app.binding.BlackListDetailBinding;
import app.common.ResourceUtils;
import dialogs.MessageDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.loading.DialogFactory;

public class BlacklistAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<BlackListEntry> items = new ArrayList<>();
    /**
     * One loading dialog is shared by every submission; it is shown before each task starts and
     * hidden in both the success and the failure callback.
     */
    private Dialog dialog;
    /**
     * While this is null, a successful submission only hides the dialog and nothing refreshes the
     * list.
     */
    private ValueCallback2 listener = null;

    public BlacklistAdapter(Context context) {
        this.context = context;
        this.dialog = DialogFactory.create(context);
    }

    /**
     * Submits a blacklist record and notifies the listener when successful.
     *
     * @param record the blacklist entry to update
     */
    private void submitBlacklist(BlackListEntry record) {
        dialog.show();
        // onSubmitted is a plain helper rather than a listener method; onSuccess casts the task
        // result to String and hands it on, though the text is not used.
        SetBlackListTask task = new SetBlackListTask(record, new ResultTask.ResultListener() {
            public void onSubmitted(String message) {
                dialog.hide();
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSuccess(Object result) {
                onSubmitted((String) result);
            }

            @Override
            public void onFail(String message) {
                dialog.hide();
                // On failure the server message is shown in a one-button dialog, and the displayed
                // row keeps its old state.
                MessageDialog.showDone(context, "提示", message).show();
            }
        });
        // Each submission creates its own single-thread executor, so two quick taps can run two
        // tasks at the same time.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Blocks the passenger by updating the record state to blocked.
     *
     * @param record the blacklist entry being updated
     */
    private void blockPassenger(BlackListEntry record) {
        // Sets the flag on the clone handed in by toggleBlock, so the bound entry keeps "0" until
        // the list is reloaded.
        record.blackSet = "1";
        submitBlacklist(record);
    }

    /**
     * Handles the block/unblock toggle, showing a confirmation dialog when blocking.
     *
     * @param record the blacklist entry
     * @param button the view triggering the action
     */
    private void toggleBlock(BlackListEntry record, View button) {
        // The clone is what gets changed and sent, so a failed request leaves the shown entry
        // untouched.
        BlackListEntry copy = record.clone();
        // Only the exact value "0" counts as unblocked; any other value, such as "1", takes the
        // unblock branch, and a null flag would throw here.
        if (record.blackSet.equals("0")) {
            MessageDialog.buildDialog(context, "提醒您", "把乘客設黑名單，您的客人會愈來愈少，接單數會下降。不挑客，服務業收入才會好。您確定要黑名單此乘客嗎？",
                    "確定", () -> blockPassenger(copy), "取消", null).show();
        } else {
            // Unblocking is sent straight away without a confirmation dialog.
            copy.blackSet = "0";
            submitBlacklist(copy);
        }
    }

    /**
     * Binds the entry details to the holder and wires up block/unblock interactions.
     *
     * @param holder the item holder
     * @param index  the entry index
     */
    public void bindItem(ItemHolder holder, int index) {
        BlackListEntry record = items.get(index);
        holder.binding.addressText.setText(record.location);
        // The address, the date and the label are all coloured from the same flag: "0" uses the
        // normal colours and any other value uses red.
        holder.binding.addressText.setTextColor(ResourceUtils.getColor(context,
                record.blackSet.equals("0") ? R.color.NormalTextColor : R.color.NormalColorRed));
        holder.binding.dateText.setText(record.date);
        holder.binding.dateText.setTextColor(ResourceUtils.getColor(context,
                record.blackSet.equals("0") ? R.color.NormalTextColor : R.color.NormalColorRed));
        holder.binding.blackListText.setText(record.blackSet.equals("0") ? "設定拒接" : "解除拒接");
        holder.binding.blackListText.setTextColor(ResourceUtils.getColor(context,
                record.blackSet.equals("0") ? R.color.PrimaryTextColor : R.color.NormalColorRed));
        // The click listener captures this position's entry, so rebinding a recycled holder
        // replaces it with the new row's entry.
        holder.binding.blackListText.setOnClickListener(v -> toggleBlock(record, v));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BlackListDetailBinding binding = BlackListDetailBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ItemHolder(binding);
    }

    /**
     * Replaces the entries for the list.
     *
     * @param entries list of blacklist records
     */
    public void setItems(ArrayList entries) {
        // The entries are copied into the adapter's own list, so changes the caller later makes to
        // its list do not reach the adapter until setItems is called again.
        this.items.clear();
        this.items.addAll(entries);
        // Every row is redrawn, because no finer change information is available.
        notifyDataSetChanged();
    }

    public void setListener(ValueCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public BlackListDetailBinding binding;

        public ItemHolder(BlackListDetailBinding binding) {
            super(binding.getRootView());
            this.binding = binding;
        }
    }
}
