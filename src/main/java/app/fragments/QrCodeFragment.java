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

import state.AppState;

import com.bumptech.glide.Glide;
import com.zalsalix.onedrv.onedrive.MainActivity;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.binding.RecommendBinding;

import qh.c_2;

import model.RecommendItem;
import model.ServiceItem;

import events.EventMessage;

import protocol.CommandFactory;

/**
 * Shows the title, body text and a horizontal row of image buttons for one RecommendItem, looked
 * up by the "qrId" argument.
 */
public class QrCodeFragment extends BaseJsonFragment {
    RecommendBinding binding;
    MainActivity mainActivity;
    RecommendItem qrData;

    @Override
    public void D1(@Nullable Bundle savedInstanceState) {
        super.D1(savedInstanceState);
        BaseBundle bundle = this.y0();
        if (bundle != null) {
            // A missing "qrId" becomes an empty id; any lookup that does not yield a RecommendItem
            // leaves qrData null, which c2 reports with an error dialog.
            String qrId = bundle.getString("qrId", "");
            ServiceItem data = AppState.tripRecorder.getItem(qrId);
            if (data instanceof RecommendItem) {
                this.qrData = (RecommendItem) data;
            }
        }
        this.mainActivity = (MainActivity) this.u0();
    }

    @Nullable
    @Override
    public View H1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RecommendBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void c2(View view, Bundle savedInstanceState) {
        super.c2(view, savedInstanceState);
        // Without this check every qrData field read below would throw; the dialog's confirm
        // button pops this fragment.
        if (qrData == null) {
            MessageDialog.showWithAction(mainActivity, "錯誤", "資訊錯誤，請重開APP後再嘗試", "了解", this::onDialogConfirm).show();
            return;
        }

        this.binding.llTitle.titleText.setText(qrData.title);
        this.binding.llTitle.backButton.setOnClickListener(this::onBackClick);
        this.binding.llTitle.actionButton.setVisibility(View.INVISIBLE);
        this.binding.tvRecommend.setText(qrData.body);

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

    /**
     * Each button image is loaded from its QrButton URL; tapping it posts a "qr" command carrying
     * that button's value on the event bus.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        ArrayList<RecommendItem.QrButton> items = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not reach
         * the adapter.
         */
        public void setItems(ArrayList<RecommendItem.QrButton> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @NonNull
        @Override
        public ImageViewHolder q(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(mainActivity);
            // Width follows the image and height fills the row, so the horizontal list scrolls by
            // image width.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            image.setPadding(10, 0, 10, 0);
            image.setLayoutParams(params);
            return new ImageViewHolder(image);
        }

        @Override
        public void o(@NonNull ImageViewHolder holder, int position) {
            bindImage(holder, position);
        }

        public void bindImage(ImageViewHolder holder, int position) {
            ImageView image = holder.image;
            // Uses the application context, so the request is tied to the app rather than this
            // fragment's view lifecycle.
            Glide
                    .with(mainActivity.getApplicationContext())
                    .t(items.get(position).getImageUrl())
                    .k()
                    .i(a2.a_2.a)
                    .into(image);
            image.setOnClickListener(v -> onImageClick(holder, v));
        }

        private void onImageClick(ImageViewHolder holder, View v) {
            // The position is read at click time from the holder instead of being captured at bind
            // time, so a rebound or moved holder still posts the button it now shows.
            int n = holder.k();

            EventMessage message = CommandFactory.create("qr", items.get(n).getValue());
            c_2.c().i(message);
        }

        @Override
        public int e() {
            return qrData.buttons.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                image = (ImageView) itemView;
            }
        }
    }
}
