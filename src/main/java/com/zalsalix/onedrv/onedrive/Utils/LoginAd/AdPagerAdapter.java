package com.zalsalix.onedrv.onedrive.Utils.LoginAd;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import app.download.AdItem;

/**
 * Pages of the ad dialogs, one picture per AdItem link. Tapping a page turns to the next one; on
 * the last page the tap closes the dialog through the dismiss action.
 */
public class AdPagerAdapter extends RecyclerView.Adapter<AdPagerAdapter.PageHolder> {

    public interface DismissAction {
        void dismiss();
    }

    private final Dialog dialog;
    private final Context context;
    private final ArrayList items;
    private final ViewPager2 pager;
    private final DismissAction dismissAction;

    public AdPagerAdapter(Dialog dialog, Context context, ArrayList items, ViewPager2 pager, DismissAction dismissAction) {
        this.dialog = dialog;
        this.context = context;
        this.items = items;
        this.pager = pager;
        this.dismissAction = dismissAction;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_picture, parent, false);
        // ViewPager2 needs every page to fill the pager.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        AdItem item = (AdItem) items.get(position);
        Glide.with(context).load(item.link).into(holder.image);
        holder.itemView.setOnClickListener(v -> onPageClick(holder));
    }

    private void onPageClick(PageHolder holder) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position < items.size() - 1) {
            pager.setCurrentItem(position + 1);
        } else if (dialog.isShowing()) {
            dismissAction.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }
}
