/*
 * Shows a room's canned messages in a tabbed, filterable list and lets the user add, edit or
 * delete them. newInstance stores the room under the "room" argument. onViewCreated finds the
 * views and builds the loading dialog and adapter, and onStart then fetches the list through
 * RecentListTask into CanMsgAdapter. onResume sets the title and wires the back, plus, tab and
 * item listeners, and reloads once more if openSubPage set needsReload. Tabs filter rows by type,
 * and an item click opens an option dialog whose edit choice goes to ChatMessageEditFragment and
 * whose delete choice removes the row after a successful task.
 */
package app.fragments;

import app.chat.BaseChatModel;
import app.chat.ChatUser;
import app.common.FilterableListAdapter;
import config.AppState;
import app.tasks.EmptyMapTask;
import app.tasks.RecentListTask;
import app.loading.DialogFactory;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import java.util.Objects;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

import dialogs.DialogStyles;
import dialogs.MessageDialog;

import java.util.ArrayList;

public class PostChatCanMsgFragment extends Fragment {
    private TextView backButton, titleView, descView, plusButton;
    private TabLayout tabLayout;
    private ClickableRecyclerView msgList;
    CanMsgAdapter adapter;
    Dialog progressDialog;
    /**
     * Set only by openSubPage and cleared by onResume, which reloads the list once when it finds
     * the flag true.
     */
    private boolean needsReload = false;

    /**
     * Needs progressDialog and adapter to exist already, so it depends on onViewCreated having run
     * before onStart or onResume call it.
     */
    private void loadData() {
        progressDialog.show();
        new RecentListTask(null, new ResultTask.ResultListener<ArrayList>() {
            @Override
            public void onSuccess(ArrayList result) {
                // Replaces the adapter's items with the fetched list, then hides the loading
                // dialog.
                adapter.setItems(result);
                progressDialog.dismiss();
            }

            @Override
            public void onFail(String message) {
                // On failure the loading dialog stays up until the user confirms the error; the
                // action then presses back, which pops this fragment, and hides the dialog.
                MessageDialog.showDoneWithAction(requireContext(), "錯誤提示", message, new DialogStyles.DismissCallback() {
                    @Override
                    public void onAction() {
                        backButton.performClick();
                        progressDialog.dismiss();
                    }
                }).show();
            }
        }).start();
    }

    /**
     * FilterableListAdapter passes each item to matches with the current query, which here is
     * either null or a tab index as a string.
     */
    static class CanMsgAdapter extends FilterableListAdapter {

        public CanMsgAdapter(Context context) {
            super(context);
        }

        /**
         * Example: tab 2 gives query "2", so only items whose getType() returns "2" stay; a null
         * query keeps every item.
         */
        protected boolean matchesFilter(ChatUser item, String query) {
            // The query is the selected tab's index, which is the canned message's type.
            return query == null || query.equals(item.getType());
        }

        public void bindMsg(CanMsgViewHolder vh, int pos) {
            Object item = getItem(pos);
            // Fails with NullPointerException if the position holds no item, instead of binding
            // blank text.
            Objects.requireNonNull(item);

            TextView nameView = vh.nameView;
            ChatUser msg = (ChatUser) item;
            // The name gets a fixed label prefix; sort, type and message text are shown as they
            // come.
            nameView.setText(new StringBuilder().append("名稱：").append(msg.getName()));
            vh.sortView.setText(msg.getSort());
            vh.typeView.setText(msg.getType());
            vh.msgView.setText(msg.getMsg());
        }

        @Override
        public CanMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because RecyclerView adds the row itself.
            return new CanMsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_chat_can_msg, parent, false));
        }

        @Override
        protected boolean matches(Object item, String query) {
            // Every item must be a non-null ChatUser; any other type fails the cast with
            // ClassCastException.
            Objects.requireNonNull(item);
            return matchesFilter((ChatUser) item, query);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMsg((CanMsgViewHolder) holder, position);
        }

        private static class CanMsgViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView, sortView, typeView, msgView;

            public CanMsgViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                sortView = itemView.findViewById(R.id.tv_sort);
                typeView = itemView.findViewById(R.id.tv_type);
                msgView = itemView.findViewById(R.id.tv_msg);
            }
        }
    }

    /**
     * Kept static and given the fragment explicitly; it reaches into the fragment's adapter and
     * progressDialog.
     */
    static class CanMsgItemClickListener implements ClickableRecyclerView.OnItemClickListener {
        final PostChatCanMsgFragment fragment;

        CanMsgItemClickListener(PostChatCanMsgFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View child, int position) {
            Object item = fragment.adapter.getItem(position);
            Objects.requireNonNull(item);
            // Edit opens the sub-page for this exact item; delete runs an EmptyMapTask behind the
            // loading dialog.
            PostChatFragment.OptionDialog.showOptionDialog(fragment.requireContext(), "", "",
                    new Pair<String, DialogStyles.DismissCallback>("編輯該筆罐頭訊息", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                        fragment.openSubPage((ChatUser) item);
                        }
                    }),
                    new Pair<String, DialogStyles.DismissCallback>("刪除該筆罐頭訊息", new DialogStyles.DismissCallback() {
                        @Override
                        public void onAction() {
                            fragment.progressDialog.show();
                            new EmptyMapTask(null, new ResultTask.ResultListener<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    MessageDialog.showDone(fragment.requireContext(),"提示", "刪除成功").show();
                                    // The row is removed from the adapter only on success, after
                                    // the confirmation dialog is shown; on failure the list stays
                                    // unchanged.
                                    fragment.adapter.removeItem((ChatUser) item);
                                    fragment.progressDialog.dismiss();
                                }

                                @Override
                                public void onFail(String message) {
                                    MessageDialog.showDone(fragment.requireContext(), "錯誤提示", message).show();
                                    fragment.progressDialog.dismiss();
                                }
                            }).start();
                        }
                    })
            ).show();
        }
    }

    /**
     * The room is stored as a Serializable; onViewCreated requires it back and applyTitleColor
     * reads its name.
     */
    public static PostChatCanMsgFragment newInstance(BaseChatModel room) {
        PostChatCanMsgFragment resultFragment = new PostChatCanMsgFragment();

        Bundle args = new Bundle();
        args.putSerializable("room", room);
        resultFragment.setArguments(args);

        return resultFragment;
    }

    private void setupViews() {
        applyTitleColor();
        bindListeners();
    }

    /**
     * Back pops this fragment from MainActivity, plus opens the editor with no item, item clicks
     * open the option dialog, and tab selection refilters the adapter.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) requireActivity()).popFragment();
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubPage(null);
            }
        });
        msgList.setOnItemClickListener(new CanMsgItemClickListener(this));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: selecting the third tab gives pos 2 and the filter "2".
                int pos = tab.getPosition();
                // the first tab clears the type filter
                if (pos == 0) adapter.applyFilter(null);
                else adapter.applyFilter(String.valueOf(pos));
            }
        });
    }

    private void applyTitleColor() {
        // White title text in debug mode, black otherwise; the subtitle shows the name of the room
        // passed to newInstance.
        titleView.setTextColor(Color.parseColor((AppState.debugMode) ? "#FFFFFF" : "#000000"));
        descView.setText(((BaseChatModel) getArguments().getSerializable("room")).getName());
    }

    /**
     * Passing null, as the plus button does, opens the editor with no existing item.
     */
    final void openSubPage(ChatUser user) {
        ((MainActivity) requireActivity()).showFragment(ChatMessageEditFragment.newInstance(null, user));
        // Set after the sub-page is shown; the next onResume call sees it and refreshes the list, so
        // edits or additions made there appear here.
        needsReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_chat_can_msg, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title and listeners are applied on every resume, using the views onViewCreated found.
        setupViews();
        // True only after openSubPage; the flag is cleared before loading so each visit to the
        // sub-page triggers one reload here.
        if (needsReload) {
            needsReload = false;
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart always reloads, independent of needsReload, so the list is fetched whenever this
        // callback runs.
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.tv_back);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        plusButton = view.findViewById(R.id.tv_plus);
        tabLayout = view.findViewById(R.id.tl_can_msg_type);
        msgList = view.findViewById(R.id.rv_can_msg);
        // Fails here, before any view is set up, if the "room" argument is absent, since
        // applyTitleColor later casts it to BaseChatModel.
        Objects.requireNonNull(getArguments().getSerializable("room"));
        // Dialog and adapter are built here, after the views are found, because onResume and onStart both use
        // them through setupViews and loadData.
        progressDialog = DialogFactory.createLoadingDialog(requireContext());

        adapter = new CanMsgAdapter(requireContext());
        // The adapter is attached while empty; loadData fills it once the fetch succeeds.
        msgList.setAdapter(adapter);
    }
}
