/*
 * Shows a recommendation item chosen by id. onCreate looks up the "qrId" argument in
 * AppState.itemStore, and onViewCreated fills the title and body and lists the item's buttons as a
 * horizontal row of remote icons. Tapping an icon posts a jump-tab message, built from "qr" and
 * that button's parameter, to the EventBus. The back control and the error dialog both pop the
 * fragment. Without a matching RecommendItem the view stays unfilled and an error dialog is shown.
 */
package app.fragments;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppState;

import com.bumptech.glide.Glide;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.binding.RecommendBinding;

import org.greenrobot.eventbus.EventBus;

import model.RecommendItem;
import model.ServiceItem;

import events.EventMessage;

import protocol.CommandFactory;

public class QrCodeFragment extends BaseJsonFragment {
    RecommendBinding binding;
    MainActivity mainActivity;
    RecommendItem qrData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing "qrId" becomes an empty id; any lookup that does not yield a RecommendItem
            // leaves qrData null, which onViewCreated reports with an error dialog.
            String qrId = bundle.getString("qrId", "");
            ServiceItem data = AppState.itemStore.getItem(qrId);
            if (data instanceof RecommendItem) {
                this.qrData = (RecommendItem) data;
            }
        }
        // Taken in onCreate, so the fragment must already be attached to MainActivity; every later
        // method relies on this field.
        this.mainActivity = (MainActivity) this.getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecommendBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning early leaves the title bar unwired, so the dialog's confirm action is the way
        // out.
        if (qrData == null) {
            MessageDialog.showWithAction(mainActivity, "錯誤", "資訊錯誤，請重開APP後再嘗試", "了解", this::onDialogConfirm).show();
            return;
        }

        this.binding.llTitle.tvTitle.setText(qrData.title);
        this.binding.llTitle.tvBack.setOnClickListener(this::onBackClick);
        this.binding.llTitle.tvHelp.setVisibility(View.INVISIBLE);
        this.binding.tvRecommend.setText(qrData.body);

        // The button list is copied into the adapter before the adapter is attached to the
        // RecyclerView.
        ImageAdapter adapter = new ImageAdapter();
        adapter.setItems(qrData.buttons);
        binding.buttons.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));
        binding.buttons.setAdapter(adapter);
    }

    private void onBackClick(View view) {
        mainActivity.popFragment();
    }

    private void onDialogConfirm() {
        mainActivity.popFragment();
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        ArrayList<RecommendItem.Button2> items = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own list, so later changes to the passed list are
         * not seen.
         */
        public void setItems(ArrayList<RecommendItem.Button2> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a bare ImageView, full height and as wide as its image, with 10px side
            // padding.
            ImageView image = new ImageView(mainActivity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            image.setPadding(10, 0, 10, 0);
            image.setLayoutParams(params);
            return new ImageViewHolder(image);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            bindImage(holder, position);
        }

        public void bindImage(ImageViewHolder holder, int position) {
            ImageView image = holder.image;
            // Loads through the application context, so the request is not tied to the fragment's
            // lifecycle. dontTransform skips Glide's transformations, and DiskCacheStrategy.ALL
            // caches both original and decoded data.
            Glide
                    .with(mainActivity.getApplicationContext())
                    .load(items.get(position).getIconUrl())
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
            image.setOnClickListener(v -> onImageClick(holder, v));
        }

        /**
         * Reads the holder's position when clicked, not the position captured at bind time, so
         * shifted rows still map to the right button.
         */
        private void onImageClick(ImageViewHolder holder, View v) {
            int n = holder.getAdapterPosition();

            EventMessage message = CommandFactory.createJumpTab("qr", items.get(n).getParameter());
            EventBus.getDefault().post(message);
        }

        /**
         * The size comes from qrData.buttons, the same list that setItems copied.
         */
        @Override
        public int getItemCount() {
            return qrData.buttons.size();
        }

        /**
         * The holder's root view is the ImageView itself, as built in onCreateViewHolder.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                image = (ImageView) itemView;
            }
        }
    }
}
