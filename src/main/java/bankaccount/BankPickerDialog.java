package bankaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.fragments.SetAccountFragment;

import com.energyworldlimited.onetaxi.R;

import dialogs.BaseDialog;

import java.util.ArrayList;

/**
 * Builds a searchable single-choice list dialog on top of the plain base dialog.
 */
public abstract class BankPickerDialog extends BaseDialog {
    public static Dialog create(Activity activity, String title, ArrayList<BankItem> itemList, SetAccountFragment.BankPickCallback listener) {
        Dialog dialog = BaseDialog.createPlainDialog(activity);
        TextView titleTv = (TextView)dialog.findViewById(R.id.tv_title);
        TextView contentTv = (TextView)dialog.findViewById(R.id.tv_content);
        contentTv.setVisibility(View.GONE);
        LinearLayout contentLayout = (LinearLayout)dialog.findViewById(R.id.ll_content);
        LinearLayout buttonLayout = (LinearLayout)dialog.findViewById(R.id.ll_button);
        BaseDialog.styleTitleText(titleTv, title);
        // The list is added before the buttons are built, so it sits above the back button.
        populateList(dialog, activity, contentLayout, itemList, listener);

        BaseDialog.setLayoutOrientation(buttonLayout, LinearLayout.VERTICAL);

        ArrayList<TextView> tvList = new ArrayList<>();
        // Exactly one button is made; it becomes the back button.
        BaseDialog.createButtonViews(activity, tvList, 1, buttonLayout.getOrientation());
        BaseDialog.addButtonsWithDividers(activity, buttonLayout, tvList, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);

        // The picker listener is cancelled right away, when the dialog is built, not when back is
        // tapped.
        addBackButton(dialog, tvList.get(0), listener);

        dialog.setCancelable(true);
        return dialog;
    }

    private static EditText createSearchBox(Context aContext, BankListAdapter adapter) {
        float density = aContext.getResources().getDisplayMetrics().density;

        EditText editText= new EditText(aContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(params);
        editText.setHint("搜尋");
        editText.setTextColor(Color.parseColor("#000000"));
        editText.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The left padding is 15 dp turned into pixels; at density 2.0 that is 30 px.
        editText.setPadding((int)(15 * density),0,0,0);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Filtering runs after each text change, so clearing the text brings back the full
                // list.
                adapter.filter(arg0.toString());
            }
        });

        return editText;
    }

    private static void addBackButton(Dialog dialog, TextView backButton, SetAccountFragment.BankPickCallback listener) {
        backButton.setText("返回");
        backButton.setTextColor(Color.parseColor(BaseDialog.blueColor));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // This runs during setup, before the user does anything.
        listener.onCancel();
    }

    private static void populateList(Dialog dialog, Context aContext, LinearLayout contentLayout, ArrayList<BankItem> itemList, SetAccountFragment.BankPickCallback listener) {
        ListView listView = new ListView(aContext);
        BankListAdapter adapter = new BankListAdapter(aContext, dialog, itemList, listener);

        EditText editText = createSearchBox(aContext,adapter);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        contentLayout.addView(editText);
        contentLayout.addView(listView);

        contentLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
        // The content layout is set right-to-left and fixed at 300 dp, for example 900 px at
        // density 3.0.
        lp.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        float density = aContext.getResources().getDisplayMetrics().density;
        lp.height = (int)(300*density);

        // An empty list hides the search box and the list, leaving only the title and back button.
        if (adapter.getCount() == 0) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the full list apart from the filtered view, so that narrowing the search can be
     * undone.
     */
    private static class BankListAdapter extends BaseAdapter {
        ArrayList<BankItem> allItems = new ArrayList<BankItem>();
        ArrayList<BankItem> filteredItems = new ArrayList<BankItem>();
        Context context;
        Dialog dialog;
        String filterText = "";
        SetAccountFragment.BankPickCallback listener;

        BankListAdapter(Context inContext, Dialog inDialog, ArrayList<BankItem> itemList, SetAccountFragment.BankPickCallback inListener) {
            context = inContext;

            allItems.clear();
            // The items are copied, so later changes to the caller's list do not reach the
            // adapter.
            allItems.addAll(itemList);

            filteredItems.addAll(itemList);

            dialog = inDialog;
            listener = inListener;
        }

        // Keeps the items whose label contains the given text
        public void filter(String charText) {
            filteredItems.clear();

            for (int i = 0; i < allItems.size(); i++) {
                // The match is case-sensitive and substring-based; an empty filter keeps every
                // item.
                if (allItems.get(i).label.contains(charText)) {
                    filteredItems.add(allItems.get(i));
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; clicks read filteredItems directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            float density = context.getResources().getDisplayMetrics().density;
            ViewHolder holder = null;

            // Rows are built once and reused through the holder tag; only the text and the
            // listener change for each position.
            if (view == null) {
                holder = new ViewHolder();
                ViewGroup.LayoutParams fwGroup = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.root = new LinearLayout(context);
                holder.label = new TextView(context);
                holder.label.setLayoutParams(fwGroup);
                holder.label.setPadding((int)(15*density), (int)(18*density), 0, (int)(18*density));
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.label.setGravity(Gravity.LEFT);
                holder.root.addView(holder.label);

                view = holder.root;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.root.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.label.setText(filteredItems.get(position).label);
            holder.label.setTextColor(Color.parseColor("#000000"));
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the current filtered list, so a click picks the
                    // item shown in that row.
                    listener.onSelected(filteredItems.get(position));
                    // The dialog closes right after any pick.
                    dialog.dismiss();
                }
            });

            return view;
        }

        class ViewHolder {
            LinearLayout root;
            TextView label;
        }
    }
}
