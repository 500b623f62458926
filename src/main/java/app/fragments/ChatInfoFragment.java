/*
 * Shows a chat room's board as a list that fetches further entries page by page whenever its
 * footer row is bound. newInstance stores the room and a manager flag in the arguments.
 * onViewCreated reads them back, looks up the views and attaches a ChatBoardAdapter, and every
 * onResume reapplies the day or night theme and the header click handlers. The adapter always
 * reports one extra footer row after its items; binding that footer starts a PagedListTask from
 * the current item count, and the result is either appended or, when empty, ends paging for good.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.PagedListTask;

import config.AppState;

import app.chat.BaseChatModel;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

import app.common.BaseListAdapter;

public class ChatInfoFragment extends Fragment {
    /**
     * Read from the arguments in onViewCreated, which runs before onResume, so applyTheme sees the
     * passed value; it only decides whether the plus button is visible.
     */
    private boolean isManager = false;
    private TextView backText, titleText, plusText;
    private ChatBoardAdapter chatAdapter;
    private ClickableRecyclerView boardView;
    private Dialog loadingDialog;

    /**
     * The keys "room" and "is_manager" must match the ones read in onViewCreated.
     */
    public static ChatInfoFragment newInstance(BaseChatModel room, boolean isManager) {
        ChatInfoFragment fragment = new ChatInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("room", room);
        args.putBoolean("is_manager", isManager);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onResume, so the theme and listeners are applied again each time it runs. The views
     * must already be assigned in onViewCreated.
     */
    private void refreshViews() {
        applyTheme();
        setClickListeners();
    }

    private void setClickListeners() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a MainActivity, otherwise this cast throws; going back is left
                // to the activity.
                MainActivity activity = (MainActivity) requireActivity();
                activity.goBack();
            }
        });

        plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) requireActivity();
                // Opens the post screen with a null argument; reachable only through the plus
                // button, which is visible only for managers.
                activity.showFragment(BoardPostFragment.newInstance(null));
            }
        });
    }

    private void applyTheme() {
        // With AppState.debugMode set, the title turns white and the _night drawables are used;
        // otherwise the text is black and the plain icons are shown.
        int titleTextColor = Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000");
        int backImgRes = AppState.debugMode ? R.drawable.icon_left_arrow_night : R.drawable.icon_left_arrow;
        int plusImgRes = AppState.debugMode ? R.drawable.revenue_plus_night : R.drawable.revenue_plus;
        titleText.setTextColor(titleTextColor);
        backText.setCompoundDrawablesWithIntrinsicBounds(backImgRes, 0, 0, 0);
        plusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, plusImgRes, 0);
        // INVISIBLE rather than GONE keeps the button's space, so the header layout is the same
        // for non-managers.
        plusText.setVisibility(isManager ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_post_chat_board, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backText = view.findViewById(R.id.tv_back);
        titleText = view.findViewById(R.id.tv_title);
        plusText = view.findViewById(R.id.tv_plus);
        boardView = view.findViewById(R.id.rv_board);
        loadingDialog = DialogFactory.createLoading(requireContext());
        // The arguments must come from newInstance; without them getArguments() is null and this
        // call throws.
        BaseChatModel room = (BaseChatModel) getArguments().getSerializable("room");
        isManager = getArguments().getBoolean("is_manager", false);
        // The adapter keeps the room so it can pass it into every page request.
        chatAdapter = new ChatBoardAdapter(requireContext(), room);
        boardView.setAdapter(chatAdapter);
    }

    /**
     * Its rows are the items held by BaseListAdapter, followed by one footer row that triggers the
     * next page load.
     */
    private static class ChatBoardAdapter extends BaseListAdapter {
        /**
         * Set once a page comes back empty and never cleared, so the adapter stops requesting
         * pages for the rest of its life.
         */
        private boolean noMoreItems = false;
        /**
         * True from the start of a request until onItemsLoaded or onFail, so a rebind of the
         * footer in the meantime starts no duplicate request.
         */
        private boolean pageLoading = false;
        private final BaseChatModel room;

        public ChatBoardAdapter(Context context, BaseChatModel room) {
            super(context);
            this.room = room;
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer. With no items the count is 1, so the footer is bound at once
            // and the first page is requested immediately.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the footer: with 3 items, positions 0 to 2 are type 0 and position 3 is
            // type 1.
            return position == items.size() ? 1 : 0;
        }

        @Override
        public ChatBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_post_chat_board, parent, false);
                return new ChatBoardViewHolder(view);
            }
            // The footer is a bare View, so the holder's id lookups find nothing and all of its
            // view fields are null.
            return new ChatBoardViewHolder(new View(context));
        }

        public void bindItem(ChatBoardViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                // Once an empty result has come back, the footer stops requesting more, and
                // while a page is on its way it asks for none.
                if (noMoreItems || pageLoading) return;
                pageLoading = true;
                // The current item count is passed along with the room, so with 20 items loaded
                // the task receives 20.
                new PagedListTask(room, items.size(), new ResultTask.ResultListener() {
                    public void onItemsLoaded(ArrayList data) {
                        pageLoading = false;
                        if (data.isEmpty()) {
                            noMoreItems = true;
                        } else {
                            // Appending moves the footer to the new end, and binding it again asks
                            // for the next page.
                            addAll(data);
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        // The task hands back an untyped result, which is taken to be an ArrayList
                        // of items.
                        onItemsLoaded((ArrayList) result);
                    }

                    @Override
                    public void onFail(String string) {
                        // Only pageLoading is cleared, so the next footer bind retries the same
                        // page; the task's error text is shown in a dialog.
                        pageLoading = false;
                        MessageDialog.showDone(context, "錯誤提示", string)
                                .show();
                    }
                }).start();
            } else {
                // item rows carry no bindable data and fail here
                getItem(position);
                TextView nameView = holder.nameText;
                throw null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns a ChatBoardViewHolder for both
            // view types.
            bindItem((ChatBoardViewHolder) holder, position);
        }


        private static class ChatBoardViewHolder extends RecyclerView.ViewHolder {
            private ImageView headImage;
            private TextView nameText, nameDescText, messageText, timeText;
            private ClickableRecyclerView imageList;

            public ChatBoardViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_name);
                nameDescText = itemView.findViewById(R.id.tv_name_desc);
                timeText = itemView.findViewById(R.id.tv_time);
                messageText = itemView.findViewById(R.id.tv_msg);
                headImage = itemView.findViewById(R.id.img_head);
                imageList = itemView.findViewById(R.id.rv_img);
            }

        }
    }
}
