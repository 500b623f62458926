/*
 * Lists the Mvpn strings of one group's members and lets the user remove any of them after
 * confirming in a dialog. Each row's delete button opens a MessageDialog. Confirming starts a
 * DeleteMemberTask for the group's brimeLor. The optional MemberCallback is told to show loading
 * while the task runs and to refresh after it succeeds, so the owner can reload the list through
 * setMembers, which posts notifyDataSetChanged to the main thread.
 */
package app.brimelor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.binding.ListItemBinding;

import app.common.ResourceUtils;

public class MemberAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds Mvpn strings, which bindViewHolder casts to String.
     */
    private ArrayList members = new ArrayList();
    private Handler handler;
    private MemberCallback callback;
    private String groupName;
    private String brimeLor;

    /**
     * setLoading(true) is called before a delete starts and setLoading(false) when it ends,
     * whether or not it succeeded; refresh is called only after a successful delete.
     */
    public interface MemberCallback{
        void refresh();
        void setLoading(boolean loading);
    }

    public MemberAdapter(Context context, String brimeLor, String groupName){
        this.context = context;
        this.brimeLor = brimeLor;
        this.groupName = groupName;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * The callback is read again when the result arrives, so a callback set or cleared while the
     * delete is running decides who hears the result.
     */
    private void deleteMember(String mvpn){
        if(this.callback != null){
            this.callback.setLoading(true);
        }
        new DeleteMemberTask(context, this.brimeLor, mvpn, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if(callback != null){
                    callback.setLoading(false);
                    callback.refresh();
                }
            }

            @Override
            public void onFail(String error) {
                // A failed delete only ends the loading state; the error string is not used here.
                if(callback != null){
                    callback.setLoading(false);
                }
            }
        }).execute();
    }
    private void removeMember(String mvpn){
        this.deleteMember(mvpn);
    }
    private void showDeleteDialog(String mvpn, View view){
        // The confirm action removes the member; the back button is given a null action.
        MessageDialog.buildDialog(
                this.context,
                "提示",
                "是否要從 " + this.groupName + " 移除 " + mvpn,
                "確定移除",
                () -> {
                    this.removeMember(mvpn);
                },
                "返回",
                null
        ).show();
    }
    public void bindViewHolder(MemberViewHolder holder, int position){
        String mvpn = (String) this.members.get(position);
        holder.binding.titleText.setText(mvpn);
        holder.binding.titleText.setTextColor(ResourceUtils.getColor(this.context, R.color.NormalTextColor));
        holder.binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        holder.binding.actionButton.setText("刪除");
        holder.binding.actionButton.setTextColor(Color.parseColor("#FF0000"));
        // The lambda captures this row's mvpn, so a recycled row gets a new listener each time it
        // is bound, pointing at the member it currently shows.
        holder.binding.actionButton.setOnClickListener(view -> this.showDeleteDialog(mvpn, view));
    }

    public void setCallback(MemberCallback callback){
        this.callback = callback;
    }
    /**
     * The caller's list is copied, and the change is announced on the main thread through the
     * handler.
     */
    public void setMembers(ArrayList members){
        this.members.clear();
        this.members.addAll(members);
        this.handler.post(this::notifyDataSetChanged);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ListItemBinding binding = ListItemBinding.inflate(LayoutInflater.from(this.context), parent, false);
        return new MemberViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((MemberViewHolder) holder, position);
    }
    class MemberViewHolder extends RecyclerView.ViewHolder {
        ListItemBinding binding;
        public MemberViewHolder(ListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
