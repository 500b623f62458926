/*
 * Shows a chat room's member list with avatars, fetched page by page, and lets the user add a
 * member through an input dialog and remove one by long-press after a confirmation. newInstance
 * stores the room as a fragment argument, and onViewCreated reads it back before the adapter is
 * built. The adapter adds a footer row. Binding that row fetches the next page, using the current
 * item count as the offset, until an empty page comes back. onStart clears that end flag, and
 * onResume reattaches click listeners and rewrites the title each time the screen comes back.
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

import app.chat.BaseChatModel;
import app.common.BaseListAdapter;
import config.AppState;
import app.tasks.PagedListTaskB;
import app.tasks.StringFieldTask;

import com.bumptech.glide.Glide;
import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

import dialogs.DialogStyles;
import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

public class BlacklistFragment extends Fragment {

    /**
     * Bound once in onViewCreated. setupViews reads them again on every resume.
     */
    private TextView backView, titleView, descView, addView;
    private ClickableRecyclerView memberList;
    private MemberAdapter adapter;

    /**
     * Shared by the add flow: it is shown before the add request, and both result callbacks
     * dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Read from the "room" argument in onViewCreated. The title, the add request and the removal
     * call all use it.
     */
    private BaseChatModel room;

    /**
     * Rows come from the items kept by BaseListAdapter, plus one trailing footer row. View type 0
     * is a member row and view type 1 is the footer.
     */
    private static class MemberAdapter extends BaseListAdapter {

        /**
         * Set once an empty page comes back, so later footer binds stop requesting. It is cleared
         * again in onStart() so the next visit can try loading more.
         */
        private boolean reachedEnd = false;
        /**
         * True from the moment a page request starts until either callback runs. Further footer
         * binds during that time start no second request.
         */
        private boolean pageLoading = false;

        public MemberAdapter(Context context, BaseChatModel room) {
            super(context);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMember((MemberHolder) holder, position);
        }

        @Override
        public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Member rows inflate the item layout. The footer gets a bare View, so its
            // MemberHolder finds none of the child ids, and its fields stay null and are never
            // used.
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_post_chat_member, parent, false);
                return new MemberHolder(v);
            } else {
                return new MemberHolder(new View(context));
            }
        }

        // One extra row at the end acts as the "load more" footer
        @Override
        public int getItemCount() {
            // With 20 members loaded this returns 21, and position 20 is the footer.
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past items.size() is the footer. Only the single extra row from
            // getItemCount reaches this branch.
            if (position < items.size()) {
                return 0;
            } else {
                return 1;
            }
        }

        private void bindMember(MemberHolder holder, int position) {
            // Member rows bind only the avatar. Glide loads it from the member's image URL into
            // the holder's ImageView.
            if (getItemViewType(position) == 0) {
                Member member = (Member) getItem(position);

                Glide.with(context)
                        .load(member.getImgUrl())
                        .into(holder.avatar);
            } else {
                // Footer row: fetch the next page until an empty page comes back
                if (!reachedEnd && !pageLoading) {

                    ResultTask.ResultListener listener = new ResultTask.ResultListener<ArrayList>() {
                        @Override
                        public void onSuccess(ArrayList result) {
                            pageLoading = false;

                            // An empty page sets reachedEnd, so later footer binds stop fetching.
                            // A non-empty page is appended with addAll, which moves the footer
                            // further down for the next fetch.
                            if (result.isEmpty()) {
                                reachedEnd = true;
                            } else {
                                addAll(result);
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            // A failure clears pageLoading but leaves reachedEnd unset, so the
                            // next bind of the footer tries the same offset again.
                            pageLoading = false;
                            MessageDialog.showDone(context, "錯誤提示", message).show();
                        }
                    };

                    // The current item count is the offset of the next page. With 20 loaded, the
                    // next request starts at 20. A rebind while a request is running sends none.
                    pageLoading = true;
                    new PagedListTaskB(null, items.size(), listener).start();
                }
            }
        }


        private static class MemberHolder extends RecyclerView.ViewHolder {

            private final ImageView avatar;
            private final TextView nameText, descText;

            public MemberHolder(View view) {
                super(view);
                avatar = view.findViewById(R.id.img_head);
                nameText = view.findViewById(R.id.tv_name);
                descText = view.findViewById(R.id.tv_desc);
            }
        }
    }

    public BlacklistFragment() {

    }

    /**
     * The room is stored as a Serializable under "room", the key onViewCreated reads. A fragment
     * built with the bare constructor has no arguments to read there.
     */
    public static BlacklistFragment newInstance(BaseChatModel room) {

        BlacklistFragment fragment = new BlacklistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_chat_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backView = view.findViewById(R.id.tv_back);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        addView = view.findViewById(R.id.tv_plus);
        memberList = view.findViewById(R.id.rv_member);

        // The cast expects the BaseChatModel that newInstance put in the bundle.
        room = (BaseChatModel) getArguments().getSerializable("room");

        loadingDialog = DialogFactory.createLoadingDialog(requireContext());

        // The adapter is created here, before onStart runs, so onStart can reset its end flag
        // without a null check.
        adapter = new MemberAdapter(requireContext(), room);
        memberList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the listeners and the title are set again after returning from
        // other screens. Reassigning the same listeners is harmless.
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag lets the footer fetch again on the next visit, even if an earlier
        // visit reached the last page.
        adapter.reachedEnd = false;
    }

    private void setupViews() {
        setupTitle();
        setListeners();
    }

    private void setListeners() {

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action casts the host to MainActivity, so this fragment must be shown
                // inside that activity.
                MainActivity activity = (MainActivity) requireActivity();
                activity.popFragment();
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs after the user confirms the input dialog. The typed text is sent together
                // with the room.
                ChatRoomMembersFragment.InputDialogBuilder.OnInputConfirmedListener listener = new ChatRoomMembersFragment.InputDialogBuilder.OnInputConfirmedListener() {
                    @Override
                    public void onConfirm(String input) {

                        // The loading dialog is dismissed in both the success and failure
                        // callbacks, so every path closes it. A screen closed meanwhile shows no
                        // message.
                        loadingDialog.show();

                        ResultTask.ResultListener<Boolean> listener = new ResultTask.ResultListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (isAdded()) MessageDialog.showDone(requireContext(), "提示", "新增成功").show();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFail(String message) {
                                if (isAdded()) MessageDialog.showDone(requireContext(), "錯誤提示", message).show();
                                loadingDialog.dismiss();
                            }
                        };

                        // The add request takes the room and the raw typed text. Its result comes
                        // back through the listener above, which reports success or the failure
                        // message.
                        new StringFieldTask(room, input, listener).start();
                    }
                };

                ChatRoomMembersFragment.InputDialogBuilder.createInputDialog(requireContext(), "新增黑名單成員", "取消", null, "新增", listener).show();
            }
        });

        memberList.setOnItemLongClickListener(new ClickableRecyclerView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View childView, int adapterPosition) {

                // The item at the long-pressed adapter position is cast to Member before the
                // confirm dialog opens. The captured member is then used on confirm.
                final Member member = (Member) adapter.getItem(adapterPosition);

                MessageDialog.showConfirmCancel(requireContext(), "提示", "是否將此人退出黑名單？", new DialogStyles.DismissCallback() {
                    @Override
                    public void onAction() {
                        // The removal runs only when the confirm action is chosen. Cancelling does
                        // nothing.
                        PostChatFragment.removeChatRoomMember(room, member);
                    }
                }, null).show();
            }
        });
    }

    private void setupTitle() {
        titleView.setText("黑名單管理");

        // The title is white when AppState.debugMode is set and black otherwise.
        String titleColor = AppState.debugMode ? "#FFFFFF" : "#000000";
        titleView.setTextColor(Color.parseColor(titleColor));

        // The description line shows the room's name under the fixed title.
        descView.setText(room.getName());
    }

}
