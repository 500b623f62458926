/*
 * Builds a dialog with a title, a search field, a filterable list of strings and confirm and
 * cancel buttons. The full list is kept in items, and every edit of the search field copies the
 * case-insensitive matches into the adapter. Tapping a row puts that string into the field and
 * hides the keyboard. Confirm passes the field's text, which may or may not be a list entry, to
 * the listener.
 */
package com.zalsalix.onedrv.onedrive.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.binding.AutoCompleteBinding;
import app.binding.VhItemStringBinding;
import app.common.BaseListAdapter;

public class SearchableListDialog extends Dialog {
    private BaseListAdapter adapter;
    private AutoCompleteBinding binding;
    private SearchableListDialog.OnConfirmListener listener;
    /**
     * Holds the full, unfiltered entries; the adapter only ever holds the current filtered copy.
     * Entries are cast to String when filtered.
     */
    private ArrayList items = new ArrayList();
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Substring match ignoring case: "ab" matches "Cab" and "ABC". An empty query matches
            // every entry, which restores the whole list.
            ArrayList filtered = new ArrayList();

            for(int index = 0; index < SearchableListDialog.this.items.size(); ++index) {
                String item = (String)SearchableListDialog.this.items.get(index);
                if (item.toLowerCase().contains(editable.toString().toLowerCase())) {
                    filtered.add(item);
                }
            }

            // Requires the adapter from setupList, which onCreate runs before it adds this
            // watcher.
            SearchableListDialog.this.adapter.setItems(filtered);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    public SearchableListDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflated in the constructor so setTitle and setHint work before the dialog is shown.
        this.binding = AutoCompleteBinding.inflate(this.getLayoutInflater());
    }

    private void onCancelClicked(View view) {
        this.dismiss();
    }

    private void onConfirmClicked(View view) {
        SearchableListDialog.OnConfirmListener listener = this.listener;
        if (listener != null) {
            // Passes the raw field text, which may be typed and may not be a list entry, together
            // with the dialog so the listener can dismiss it.
            listener.onConfirm(this, this.binding.edittext.getText().toString(), view);
        }

    }

    private void onItemSelected(View view, int position) {
        String item = (String)this.adapter.getItem(position);
        // Setting the text fires the search watcher, so the list narrows to entries containing the
        // chosen string.
        this.binding.edittext.setText(item);
        ((InputMethodManager)this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.binding.getRoot().getWindowToken(), 0);
    }

    private void setupList() {
        BaseListAdapter listAdapter = new BaseListAdapter(this.getContext()) {
            @Override
            public void setItems(ArrayList list) {
                // Goes through the outer adapter field, which is assigned to this same object
                // before setItems is first called below.
                SearchableListDialog.this.adapter.items.clear();
                SearchableListDialog.this.adapter.items.addAll(list);
                this.notifyDataSetChanged();
            }

            public void bindItem(ItemViewHolder holder, int position) {
                holder.itemBinding.string.setText((CharSequence)this.items.get(position));
            }

            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                VhItemStringBinding itemBinding = VhItemStringBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new ItemViewHolder(itemBinding);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                this.bindItem((ItemViewHolder)holder, position);
            }
        };
        this.adapter = listAdapter;
        this.binding.listAutocomplete.setAdapter(listAdapter);
        this.binding.listAutocomplete.setOnItemClickListener((view, position) -> this.onItemSelected(view, position));
        // The list starts with a copy of items. Entries passed to setItems after this point reach
        // the list only when the search text next changes.
        this.adapter.setItems(this.items);
    }

    // Transparent background, 90% of the screen width and 80% of its height
    private void applyWindowSize() {
        // Before the dialog is created the window may still be null, so in that case nothing is
        // resized.
        Window window = this.getWindow();
        
        if (window != null) {
            WindowManager windowManager = window.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attr = window.getAttributes();
            // On a 1080 x 2340 screen the dialog becomes 972 x 1872 pixels, with the fraction
            // truncated.
            attr.width = (int)(width * 0.9);
            attr.height = (int)(height * 0.8);
            window.setAttributes(attr);
        }
    }
    
    public void setItems(ArrayList list) {
        this.items.clear();
        this.items.addAll(list);
    }

    public void setHint(String hint) {
        this.binding.edittext.setHint(hint);
    }

    public void setOnConfirmListener(SearchableListDialog.OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.binding.tvTitle.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the list and buttons are wired, since they live in
        // that view.
        this.setContentView(this.binding.getRoot());
        this.applyWindowSize();
        this.setupList();
        this.binding.edittext.addTextChangedListener(this.searchWatcher);
        this.binding.tvOk.setOnClickListener(view -> this.onConfirmClicked(view));
        this.binding.tvCancel.setOnClickListener(view -> this.onCancelClicked(view));
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog, String text, View view);
    }

    /**
     * Keeps the row binding so bindItem can set the text without looking up views.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private VhItemStringBinding itemBinding;

        public ItemViewHolder(VhItemStringBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
        }
    }
}
