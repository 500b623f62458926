/*
 * Shows the members of one chat room, passed in as a serialized BaseChatModel under the "room"
 * argument. It pages more members in as the list is shown, adds a member by a typed ID, and
 * removes one on long press. onViewCreated finds the views and creates the adapter, and onResume
 * applies the title and listeners, so it relies on those fields already being set. MemberAdapter
 * adds one loader row after the members; binding that row starts a PagedListTask whose results are
 * appended, and an empty page ends paging until onStart clears the flag. InputDialogBuilder builds
 * the one-field text dialog used to enter the new member's ID.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.BaseChatModel;
import app.common.BackgroundStyles;
import app.common.BaseListAdapter;
import config.AppState;
import app.tasks.PagedListTask;
import app.tasks.StringIdTask;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.ResultTask;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;
import com.bumptech.glide.Glide;

import dialogs.DialogStyles;
import dialogs.MessageDialog;

import java.util.ArrayList;

import app.loading.DialogFactory;

public class ChatRoomMembersFragment extends Fragment {
    private TextView backBtn,titleView,descView,addMemberBtn;
    private ClickableRecyclerView listMember;
    private MemberAdapter memberAdapter;
    /**
     * One loading dialog shared by the add and remove flows; each flow shows it, and every exit
     * path of that flow dismisses it.
     */
    private Dialog loadingDialog;

    /**
     * Stores the room under the "room" key that onViewCreated checks and applyTitleStyle reads;
     * putSerializable needs the model to be Serializable.
     */
    public static ChatRoomMembersFragment newInstance(BaseChatModel chatModel){
        ChatRoomMembersFragment fragment = new ChatRoomMembersFragment();
        Bundle args = new Bundle();
        args.putSerializable("room",chatModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_chat_member, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backBtn = view.findViewById(R.id.tv_back);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        addMemberBtn = view.findViewById(R.id.tv_plus);
        listMember = view.findViewById(R.id.rv_member);

        // Fails fast with a NullPointerException when the fragment has no room, before any view
        // work depends on it; a missing arguments Bundle fails the same way.
        java.util.Objects.requireNonNull(getArguments().getSerializable("room"));

        loadingDialog = DialogFactory.createDialog(requireContext());
        // The constructor ignores its data argument, so the adapter starts with no items; position
        // 0 is then the loader row, and binding it requests the page at offset 0.
        memberAdapter = new MemberAdapter(requireContext(),null);
        listMember.setAdapter(memberAdapter);
    }

    /**
     * Runs from onResume, so it relies on the views found in onViewCreated.
     */
    private void setupViews(){
        applyTitleStyle();
        bindListeners();
    }

    private void bindListeners(){
        // Each listener is bound in setupViews, which runs from onResume on every call, so it replaces
        // the previous listener rather than stacking a second one.
        backBtn.setOnClickListener(new View.OnClickListener() {
            // The host must be MainActivity for popFragment; the cast fails otherwise.
            @Override
            public void onClick(View v) {
                ((MainActivity)requireActivity()).popFragment();
            }
        });
        addMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel gets a null listener, so it only closes the dialog. Confirm passes the
                // typed text on as the ID unchecked, so an empty field is sent as well.
                Dialog addMemberDialog = InputDialogBuilder.createInputDialog(requireContext(), "新增會員", "取消", null, "新增", new InputDialogBuilder.OnInputConfirmedListener() {
                    @Override
                    public void onConfirm(String nationID) {
                        // The loading dialog stays up until onResult or onFail dismisses it; each
                        // path dismisses it once. A screen closed meanwhile shows no message.
                        loadingDialog.show();
                        ResultTask.ResultListener listener = new ResultTask.ResultListener() {
                            // Any result shows the success message, because the Boolean's value is
                            // not examined. isAdded guards requireContext, which throws once the
                            // fragment is detached.
                            public void onAdded(Boolean result) {
                                if (isAdded()) MessageDialog.showDone(requireContext(), "提示", "新增成功").show();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onResult(Object result) {
                                // The cast expects a Boolean from StringIdTask; any other type
                                // throws ClassCastException here.
                                onAdded((Boolean) result);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                if (isAdded()) MessageDialog.showDone(requireContext(), "錯誤提示", errorMsg).show();
                                loadingDialog.dismiss();
                            }
                        };
                        new StringIdTask(null, nationID, listener).start();
                    }
                });
                addMemberDialog.show();
            }
        });
        listMember.setOnItemLongClickListener(new ClickableRecyclerView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Stops with a NullPointerException when getItem returns null for the pressed row,
                // before any dialog opens.
                java.util.Objects.requireNonNull(memberAdapter.getItem(position));

                // The loading dialog is shown before the confirmation dialog opens, so it sits
                // behind that dialog while the user decides; either answer closes it.
                loadingDialog.show();
                MessageDialog.showConfirmCancel(requireContext(), "提示", "是否將此人退出聊天室？", new DialogStyles.DismissCallback() {
                    @Override
                    public void onAction() {
                        // Confirming closes the loading dialog first and then hands the pressed
                        // member to removeChatRoomMember; the adapter's rows are not changed here.
                        loadingDialog.dismiss();
                        PostChatFragment.removeChatRoomMember(null, (Member) memberAdapter.getItem(position));
                    }
                }, () -> loadingDialog.dismiss()).show();
            }
        });
    }

    /**
     * onResume runs setupViews, so title styling and listener binding are repeated each time this
     * callback fires.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag lets the loader row request pages again after a restart, even if an
        // earlier empty page had ended paging.
        memberAdapter.allLoaded = false;
    }

    private void applyTitleStyle(){
        // Debug mode turns the title white; otherwise it is black.
        int color = AppState.debugMode ? Color.parseColor("#FFFFFF") : Color.parseColor("#000000");
        titleView.setTextColor(color);
        // The subtitle shows the room's name, read again from the arguments on every resume.
        descView.setText(((BaseChatModel) getArguments().getSerializable("room")).getName());
    }

    /**
     * Adapter over the member items plus one trailing loader row. pageLoading limits requests to
     * one page at a time, and allLoaded stops requests after an empty page.
     */
    private static class MemberAdapter extends BaseListAdapter {
        /**
         * Once set, this stays true until the fragment clears it in onStart, so an empty page stops
         * further requests.
         */
        private boolean allLoaded = false;
        /**
         * True from the moment a page request starts until its result or failure arrives; while it
         * is set, binding the loader row starts nothing.
         */
        private boolean pageLoading = false;
        /**
         * The data argument is not stored; items come only from paged results.
         */
        public MemberAdapter(Context context, BaseChatModel data) {
            super(context);
        }

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 is a member row. The loader row gets a bare View, so its holder's view fields
            // are null and bindItem must not touch them for that row.
            if(viewType == 0) {
                View memberItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_chat_member,parent,false);
                return new MemberViewHolder(memberItemView);
            }
            return new MemberViewHolder(new View(context));
        }

        public void bindItem(@NonNull MemberViewHolder holder, int position) {
            if(getItemViewType(position) == 0){
                java.util.Objects.requireNonNull(getItem(position));
                // Glide loads the member's image URL into the avatar; the name and description
                // views keep their inflated content.
                Glide.with(context).load(((Member) getItem(position)).getImgUrl()).into(holder.imgHead);
            }else {
                if(!allLoaded && !pageLoading){
                    // The current item count is the offset, so with 20 items loaded the next
                    // request starts at 20. A rebind while that page is on its way asks for none.
                    pageLoading = true;
                    PagedListTask listTask = new PagedListTask(null, items.size(), new ResultTask.ResultListener() {
                        public void onPageLoaded(ArrayList result) {
                            pageLoading = false;
                            // An empty page sets allLoaded so the loader row stops asking; a
                            // non-empty page is appended with addAll.
                            if(result.isEmpty()){
                                allLoaded = true;
                            }else {
                                addAll(result);
                            }
                        }

                        @Override
                        public void onResult(Object result) {
                            // The cast expects an ArrayList; a null result fails at isEmpty.
                            onPageLoaded((ArrayList) result);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            // Clearing pageLoading without setting allLoaded lets the next bind of
                            // the loader row try the same offset again.
                            pageLoading = false;
                            MessageDialog.showDone(context,"錯誤提示",errorMsg).show();
                        }
                    });
                    listTask.start();
                }
            }
        }

        // one extra row at the end loads the next page when bound
        @Override
        public int getItemCount() {
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions below the item count are members. For example, with 20 items positions 0
            // to 19 return 0, and position 20, the extra row, returns 1.
            if(position<items.size()){
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates MemberViewHolder instances.
            bindItem((MemberViewHolder) holder,position);
        }

        private static class MemberViewHolder extends RecyclerView.ViewHolder{
            private final ImageView imgHead;
            private final TextView tvName,tvDesc;
            /**
             * For the loader row's bare View these lookups find nothing and the fields stay null.
             */
            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                imgHead = itemView.findViewById(R.id.img_head);
                tvName = itemView.findViewById(R.id.tv_name);
                tvDesc = itemView.findViewById(R.id.tv_desc);
            }
        }
    }

    /**
     * Builds a text-input version of the plain DialogStyles dialog, using that class's static
     * helpers and colour constants. Being abstract, it is used here only through its static
     * methods.
     */
    public abstract static class InputDialogBuilder extends DialogStyles {

        /**
         * Receives the field's current text when a button is pressed; the cancel and confirm
         * buttons use the same type.
         */
        public interface OnInputConfirmedListener {
            void onConfirm(String inputText);
        }

        /**
         * Builds one button, or two when confirmText is non-null. Button 0 is always cancel and
         * button 1 is confirm; each closes the dialog and then passes the field's text to its
         * listener if one was given.
         */
        public static Dialog createInputDialog(Context context, String titleText, String cancelText, @Nullable OnInputConfirmedListener cancelListener, String confirmText, @Nullable OnInputConfirmedListener confirmListener) {
            Dialog dialog = createPlainDialog(context);
            TextView titleView = dialog.findViewById(R.id.tv_title);
            TextView contentText = dialog.findViewById(R.id.tv_content);
            LinearLayout contentLayout = dialog.findViewById(R.id.ll_content);
            LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);
            // The plain dialog's message view is hidden so the input field takes its place in the
            // content layout.
            contentText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            EditText contentEdit = new EditText(context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the field is full width and as tall as
            // its own content.
            contentEdit.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

            contentLayout.addView(contentEdit);
            BackgroundStyles.styleTextButtonHex(context, contentEdit, "#F2F2F2", "#000000", Gravity.CENTER, 20, "");
            setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);

            ArrayList<TextView> buttons = new ArrayList<>();
            boolean showConfirm = confirmText != null;
            // A null confirmText gives a single cancel button; the horizontal orientation set just
            // above decides how the buttons and dividers are laid out.
            createButtonViews(context, buttons, showConfirm ? 2 : 1, buttonLayout.getOrientation());
            addButtonsWithDividers(context, buttonLayout, buttons, buttonLayout.getOrientation());
            buttonLayout.setGravity(Gravity.CENTER);

            styleTitle(titleView, titleText);
            setupPrimaryButton(dialog, buttons.get(0), cancelText, cancelListener, contentEdit);
            if (showConfirm) {
                setupSecondaryButton(dialog, buttons.get(1), confirmText, confirmListener, contentEdit);
            }
            return dialog;
        }

        private static void styleTitle(TextView titleText, String text) {
            titleText.setText(text);
            titleText.setTextColor(Color.parseColor(blackColor));
            // Unit 2 is COMPLEX_UNIT_SP, so the title is 24sp.
            titleText.setTextSize(2, 24.0f);
        }

        private static void setupPrimaryButton(final Dialog dialog, TextView button, String text, @Nullable final OnInputConfirmedListener listener, final EditText contentEdit) {
            button.setText(text);
            button.setTextColor(Color.parseColor(blueColor));
            button.setTextSize(2, 20.0f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling back; with a null listener the button only closes
                    // the dialog.
                    dialog.dismiss();
                    if(listener != null) {
                        listener.onConfirm(contentEdit.getText().toString());
                    }
                }
            });
        }

        /**
         * Works the same as setupPrimaryButton; only the text and listener passed in differ.
         */
        private static void setupSecondaryButton(final Dialog dialog, TextView button, String text, @Nullable final OnInputConfirmedListener listener, final EditText contentEdit) {
            button.setText(text);
            button.setTextColor(Color.parseColor(blueColor));
            button.setTextSize(2, 20.0f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if(listener != null) {
                        listener.onConfirm(contentEdit.getText().toString());
                    }
                }
            });
        }
    }
}
