/*
 * Shows a three-column grid of images whose URLs come from a JSON array string stored under
 * "array" in the fragment arguments. onCreate parses that list once. onViewCreated themes the
 * screen by AppState.debugMode and attaches PictureAdapter, which loads each URL into its cell
 * with Glide. The back button pops the fragment through MainActivity.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import config.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PicturePreviewFragment extends Fragment {
    MainActivity activity;
    PictureAdapter adapter;
    /**
     * A raw list of URL strings, filled in onCreate. The adapter is given this same list object
     * rather than a copy.
     */
    ArrayList pictureUrls = new ArrayList();

    RecyclerView picturesView;
    TextView backButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture_preview, container, false);
    }
    private void onBackClick(View view) {
        activity.popFragment();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.bt_back);
        picturesView = view.findViewById(R.id.recycler_pic_preview);
        ((LinearLayout) view.findViewById(R.id.ll_root)).setBackgroundColor(Color.parseColor(AppState.debugMode ? "#000000" : "#FFFFFF"));
        ((TextView) view.findViewById(R.id.tv_title)).setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        backButton.setCompoundDrawablesWithIntrinsicBounds(AppState.debugMode ? R.drawable.icon_x_white : R.drawable.icon_x_black, 0, 0, 0);

        GridLayoutManager layoutManager = new GridLayoutManager(activity,  3);
        picturesView.setLayoutManager(layoutManager);
        // Every position spans 1 of the 3 columns, so each picture fills exactly one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int x) {
                return 1;
            }
        });
        picturesView.setHasFixedSize(true);
        adapter = new PictureAdapter(activity, pictureUrls);
        picturesView.setAdapter(adapter);
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A missing "array" key falls back to "[]", which
        // leaves the grid empty.
        activity = (MainActivity) getActivity();
        String json = getArguments().getString("array","[]");
        try {
            // Malformed JSON throws in this constructor before any URL is added, so the list stays
            // empty and the error is only printed.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                pictureUrls.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    class PictureAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList urls;

        class PictureViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            PictureViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
            }
        }

        PictureAdapter(Context context, ArrayList pictureUrls) {
            this.urls = pictureUrls;
            this.context = context;
        }

        @Override
        public PictureAdapter.PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_picture, parent, false);
            return new PictureViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.urls.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPicture((PictureViewHolder) holder, position);
        }

        public void bindPicture(PictureViewHolder holder, int position) {
            // The raw list is cast back to String, so every element is expected to be a string as
            // added in onCreate.
            String url = (String) urls.get(position);
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
            // scrolling back to a cell does not download it again.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
        }
    }

}
