package app.drv;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsalix.onedrv.onedrive.MainActivity;

import app.binding.TutorialVideoBinding;
import app.binding.VideoPlayerBinding;
import app.common.PrefStore;
import app.download.AdItem;
import app.download.MenuAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tutorial videos: the driver-advertising list the loading screen stored as "AdVideoData",
 * one row per video; a row plays it in the player. An "id" argument (a push's tutorialVideo page)
 * plays that video at once.
 */
public class AdVideoFragment extends Fragment {

    private MainActivity activity;
    private TutorialVideoBinding binding;
    private final ArrayList<AdItem> items = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TutorialVideoBinding.inflate(inflater, container, false);
        binding.titleBar.tvTitle.setText("教學影片");
        binding.titleBar.tvBack.setOnClickListener(v -> activity.popFragment());
        binding.titleBar.tvHelp.setVisibility(View.INVISIBLE);

        loadItems();
        MenuAdapter adapter = new MenuAdapter(activity);
        adapter.setItems(items);
        adapter.setOnItemClickListener((view, position) -> openVideo(items.get(position)));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerView.setAdapter(adapter);
        binding.tvNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

        String id = getArguments() == null ? null : getArguments().getString("id");
        if (id != null) {
            for (AdItem item : items) {
                if (id.equals(item.mid)) {
                    openVideo(item);
                    break;
                }
            }
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Each entry carries the AdItem fields by their names; an entry without a link is skipped.
     */
    private void loadItems() {
        items.clear();
        try {
            JSONArray data = new JSONArray(PrefStore.getString2(activity, PrefStore.dphPrefs, "AdVideoData", "[]"));
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.optJSONObject(i);
                if (entry == null || entry.optString("link").isEmpty()) {
                    continue;
                }
                items.add(new AdItem(entry.optString("mid"), entry.optString("title"),
                        entry.optString("subtitle"), entry.optString("link"), entry.optBoolean("enabled", true)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The video plays in the player (activity_video_player) over the list; its close button ends it.
     */
    private void openVideo(AdItem item) {
        Dialog player = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoPlayerBinding video = VideoPlayerBinding.inflate(getLayoutInflater());
        player.setContentView(video.getRoot());
        video.btClose.setOnClickListener(v -> player.dismiss());
        video.videoView.setVideoURI(Uri.parse(item.link));
        video.videoView.start();
        player.show();
    }
}
