/*
 * Shows friend lists for one service chosen from AppState.pendingOrders, with two tabs. Tab 0
 * lists AppState.selectedItems: a click opens a chat and a long click asks before removing. Tab 1
 * fetches recommendations: a click asks before adding. Add and remove run ApiKeyTask and
 * ApiKeyBooleanTask, whose callbacks dismiss loadingDialog and update friendAdapter. The lifecycle
 * sets state in order: onViewCreated binds views and the adapter, onViewStateRestored picks
 * selectedService, onStart refreshes, and onResume installs the listeners.
 */
package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.chat.BaseChatModel;
import app.chat.ChatRoomAdapter;
import app.common.BackgroundStyles;
import config.AppState;
import app.config.ServiceInfo;
import app.tasks.ApiKeyBooleanTask;
import app.tasks.ApiKeyTask;
import app.tasks.RecommendFriendTask;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

public class ChatListFragment extends Fragment {

    /**
     * View references bound in onViewCreated; they are null before it, so no method that touches
     * them may run earlier.
     */
    private FrameLayout titleLayout;
    private TextView titleView;
    private EditText searchBox;
    private TabLayout tabLayout;
    private ClickableRecyclerView recyclerView;

    /**
     * Package-private so AddFriendCallback and RemoveFriendCallback can dismiss it. It is shown
     * before each request and dismissed by that request's callback.
     */
    Dialog loadingDialog;
    ChatRoomAdapter friendAdapter;

    /**
     * Saved under "svcManager" and restored in onViewStateRestored. While it is null,
     * refreshSelection draws nothing.
     */
    private ServiceInfo selectedService;

    /**
     * Static entry points that forward to the private add and remove methods of the given
     * fragment.
     */
    public static void requestAddFriend(ChatListFragment fragment, BaseChatModel friendItem) {
        fragment.addFriend(friendItem);
    }

    public static void requestRemoveFriend(ChatListFragment fragment, BaseChatModel friendItem, int position) {
        fragment.removeFriend(friendItem, position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_chat_list, container, false);
    }


    /**
     * Runs on every resume. The tab listeners are cleared before being added again, so only one
     * tab listener stays active. The data-set refresh shows changes made to AppState.selectedItems
     * while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupViews();
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("svcManager", selectedService);
    }

    /**
     * Runs after onViewStateRestored, so selectedService has already been chosen when this refresh
     * happens.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshSelection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout = view.findViewById(R.id.ll_title);
        titleView = view.findViewById(R.id.tv_title);
        searchBox = view.findViewById(R.id.et_search);
        tabLayout = view.findViewById(R.id.tl_chat);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Created here so it exists before any request or tab load calls show().
        loadingDialog = DialogFactory.createLoadingDialog(requireContext());

        friendAdapter = new ChatRoomAdapter(requireContext());
        recyclerView.setAdapter(friendAdapter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A saved state wins. Otherwise the entry at index AppState.retryCount is used; the
        // service picker sets that index.
        if (savedInstanceState != null) {
            selectedService = (ServiceInfo) savedInstanceState.getSerializable("svcManager");
        } else {
            selectedService = (ServiceInfo) AppState.pendingOrders.get(AppState.retryCount);
        }

        refreshSelection();
    }

    /**
     * Draws nothing until a service is chosen, so the views stay in their layout defaults.
     */
    private void refreshSelection() {
        if (selectedService != null) {
            showServiceHeader();
            loadFriendsTab();
        }
    }

    private void addFriend(BaseChatModel friendItem) {
        loadingDialog.show();
        // The item goes to ApiKeyTask; AddFriendCallback handles the outcome and dismisses the
        // loading dialog on failure.
        ApiKeyTask task = new ApiKeyTask(friendItem, new AddFriendCallback(this, friendItem));
        task.start();
    }

    private void removeFriend(BaseChatModel friendItem, int position) {
        loadingDialog.show();
        // The position travels with the callback so it can remove the entry from
        // AppState.selectedItems by index.
        ApiKeyBooleanTask task = new ApiKeyBooleanTask(friendItem, new RemoveFriendCallback(this, position, friendItem));
        task.start();
    }

    private void setupViews() {
        setupPlaceholder();
        setupListeners();
    }

    private void setupPlaceholder() {
    }

    private void setupListeners() {
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are built in pendingOrders order, so the picked index maps back to the
                // same entry. For example, tapping the third name sets retryCount to 2 and
                // selectedService to pendingOrders.get(2).
                final ArrayList<String> svcNames = new ArrayList<>();
                for (int i = 0; i < AppState.pendingOrders.size(); i++) {
                    svcNames.add(((ServiceInfo) AppState.pendingOrders.get(i)).getSvcName());
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle("請選擇班區服務");
                builder.setItems(svcNames.toArray(new CharSequence[svcNames.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppState.retryCount = which;
                        selectedService = (ServiceInfo) AppState.pendingOrders.get(which);
                        // Method type 1 stays here and redraws the header. Any other type asks the
                        // parent fragment, which must be a MainContentFragment, to show its
                        // current page.
                        if (selectedService.getMethodType() != 1) {
                            ((MainContentFragment) getParentFragment()).showCurrentPage();
                        } else {
                            showServiceHeader();
                        }
                    }
                });
                builder.show();
            }
        });

        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 loads friends and position 1 loads search results; any other position
                // is ignored.
                int index = tab.getPosition();
                if (index == 0) {
                    loadFriendsTab();
                } else if (index == 1) {
                    loadSearchTab();
                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter runs on every edit. The setText(null) calls in the tab loaders also
                // reach this with empty text, which clears the filter.
                String keyword = s.toString();
                friendAdapter.applyFilter(keyword);
            }
        });
    }

    private void showServiceHeader() {
        int indicatorColor;
        int dividerColor;

        titleView.setText(selectedService.getSvcName());
        titleView.setTextColor(Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_down_arrow, 0);
        titleView.setCompoundDrawablePadding(10);

        BackgroundStyles.styleTextButtonHex(requireActivity(), searchBox, "#F2F2F2", "#000000", Gravity.CENTER, 20, "");

        // Despite the names, indicatorColor becomes the unselected tab text colour and
        // dividerColor the selected one, because setTabTextColors takes (normal, selected).
        indicatorColor = Color.parseColor(AppState.debugMode ? "#A4A4A4" : "#D4D4D4");
        dividerColor = Color.parseColor(AppState.debugMode ? "#FFFFFF" : "#000000");

        tabLayout.setTabTextColors(indicatorColor, dividerColor);
        // TabLayout fires onTabSelected only if tab 0 was not already current; in that case
        // loadFriendsTab also runs.
        tabLayout.getTabAt(0).select();
    }

    private void loadFriendsTab() {
        tabLayout.getTabAt(0).select();
        searchBox.setText(null);
        // The adapter is given the shared AppState.selectedItems list that both callbacks change.
        friendAdapter.setItems(AppState.selectedItems);

        recyclerView.setOnItemClickListener((view, position) -> onFriendOpened(view, position));
        recyclerView.setOnItemLongClickListener(((view, position) -> confirmRemoveFriend(view, position)));
    }

    /**
     * The list is emptied and the loading dialog shown before the fetch. The click listeners are
     * switched at once, so a tap made before the result acts on the empty list.
     */
    private void loadSearchTab() {
        tabLayout.getTabAt(1).select();
        searchBox.setText(null);
        friendAdapter.setItems(new ArrayList<>());
        loadingDialog.show();

        RecommendFriendTask task = new RecommendFriendTask(new ResultTask.ResultListener<ArrayList>() {
            // Swaps in the fetched items and then dismisses the loading dialog that loadSearchTab
            // opened.
            public void updateList(ArrayList objects) {
                friendAdapter.setItems(objects);
                loadingDialog.dismiss();
            }

            @Override
            public void onResult(ArrayList result) {
                updateList(result);
            }

            @Override
            public void onFail(String msg) {
                MessageDialog.showDone(requireContext(), "錯誤提示", "後台無法取得資料").show();
                loadingDialog.dismiss();
            }
        });

        task.start();

        recyclerView.setOnItemClickListener((view, position) -> onSearchItemClicked(view, position));
        // Long click is turned off so removal is possible only from the friends tab.
        recyclerView.setOnItemLongClickListener(null);
    }

    private void onSearchItemClicked(View view, int position) {
        // Throws NullPointerException when getItem returns null for this position.
        java.util.Objects.requireNonNull(friendAdapter.getItem(position));
        MessageDialog.showConfirmCancel(requireContext(), "提示", "是否加入好友？", new ControllerCallback(this, null), null).show();
    }

    /**
     * The host activity must be a MainActivity, or the cast throws.
     */
    private void onFriendOpened(View view, int position) {
        java.util.Objects.requireNonNull(friendAdapter.getItem(position));
        ((MainActivity) requireActivity()).showFragment(PostChatFragment.newInstance(null));
    }

    private void confirmRemoveFriend(View view, int position) {
        java.util.Objects.requireNonNull(friendAdapter.getItem(position));
        // The position is handed to ActionCallback along with the dialog.
        MessageDialog.showConfirmCancel(requireContext(), "提示", "是否刪除好友？", new ActionCallback(this, null, position), null).show();
    }

}
