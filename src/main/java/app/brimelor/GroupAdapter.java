/*
 * Shows one row per GroupInfo in a RecyclerView and opens a DriverManageFragment for any group
 * whose canManage() is true. setGroups replaces the adapter's own list and posts
 * notifyDataSetChanged to the activity's main looper, so it can be called from a worker thread.
 * Each row's title and action button come from a shared ListItemBinding layout. Tapping the manage
 * button passes the group's id and name to the detail fragment in a Bundle.
 */
package app.brimelor;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import java.util.ArrayList;

import app.fragments.DriverManageFragment;

import app.binding.ListItemBinding;

import app.common.ResourceUtils;

public class GroupAdapter extends RecyclerView.Adapter {
    private ArrayList groups = new ArrayList();
    private MainActivity activity;
    private Handler handler;

    public GroupAdapter(MainActivity activity){
        this.activity = activity;
        // The Handler is bound to the main looper so that data-change notifications always run on
        // the UI thread.
        this.handler = new Handler(activity.getMainLooper());
    }

    private void openGroupDetail(GroupInfo groupInfo, View view){
        Bundle bundle = new Bundle();
        // DriverManageFragment reads the group through the keys groupId and groupName, so these
        // key strings must match what that fragment expects.
        bundle.putString("groupId", groupInfo.getId());
        bundle.putString("groupName", groupInfo.getName());
        Fragment detailFragment = new DriverManageFragment();
        // setArguments is called with the group id and name bundle before the fragment is shown.
        detailFragment.setArguments(bundle);
        this.activity.showFragment(detailFragment);
    }

    public void bindViewHolder(GroupViewHolder holder, int position){
        // The cast assumes setGroups was given only GroupInfo objects; any other element type
        // fails here with ClassCastException.
        GroupInfo groupInfo = (GroupInfo) this.groups.get(position);
        holder.binding.titleText.setText(groupInfo.getName());
        holder.binding.titleText.setTextColor(ResourceUtils.getColor(this.activity, R.color.NormalTextColor));
        holder.binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);

        // Only groups the driver may manage get the manage button
        if(groupInfo.canManage()) {
            holder.binding.actionButton.setText("管理");
            holder.binding.actionButton.setTextColor(ResourceUtils.getColor(this.activity, R.color.SecondaryButtonTextColor));
            holder.binding.actionButton.setTextColor(Color.parseColor("#007AFF"));
            holder.binding.actionButton.setOnClickListener(view -> {
                this.openGroupDetail(groupInfo, view);
            });
        } else {
            // Rows are recycled, so a row that showed a manageable group must lose its label and
            // click handler; otherwise a non-manageable group would open the previous group's
            // detail.
            holder.binding.actionButton.setText("");
            holder.binding.actionButton.setOnClickListener(null);
        }
    }
    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates GroupViewHolder instances.
        this.bindViewHolder((GroupViewHolder) holder, position);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ListItemBinding binding = ListItemBinding.inflate(LayoutInflater.from(this.activity), parent, false);
        return new GroupViewHolder(binding);
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not affect what is shown.
     */
    public void setGroups(ArrayList groups){
        this.groups.clear();
        this.groups.addAll(groups);
        this.handler.post(this::notifyDataSetChanged);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder{
        ListItemBinding binding;

        public GroupViewHolder(ListItemBinding binding){
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
