/*
 * Builds a dialog of selectable options from a JSON description and records which options the user
 * picks. The constructor parses the title, the option texts and the selection limits, then builds
 * the view: one outlined rounded TextView per option in ll_content, plus confirm and cancel
 * buttons. Option clicks update the selected array and that option's colours. The confirm button
 * is enabled only while at least one option is selected. Callers get the dialog through getDialog,
 * register a confirm callback and read getSelectedText.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import app.common.BackgroundStyles;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiChoiceDialog extends DialogStyles{
    Context context;
    JSONObject json;
    /**
     * Indexed in parallel with optionTexts and optionViews. It stays null when the JSON has no
     * listOptions array.
     */
    boolean[] selected = null;
    ArrayList optionTexts = new ArrayList();
    ArrayList optionViews = new ArrayList();
    LinearLayout contentLayout;
    String title = "";
    /**
     * When both limits are 1 the dialog behaves as single choice. Any other pair switches to
     * toggle mode, capped by maxSelection.
     */
    int maxSelection = 1;
    int minSelection = 1;
    Dialog dialog;
    TextView confirmButton = null, cancelButton = null;
    DismissCallback confirmListener = null, cancelListener = null;

    public MultiChoiceDialog(Context context, JSONObject json){
        this.context = context;
        this.json = json;
        // parseOptions must run first because buildDialog reads title and optionTexts.
        parseOptions(json);
        buildDialog();
    }

    private void deselectAll(){
        for (int i = 0; i < optionTexts.size(); ++i) {
            // Unselected style is a white fill with a blue border and blue text. Selected style
            // swaps to a blue fill and white text.
            BackgroundStyles.setScaledRoundedHexBackground((View) optionViews.get(i),"#FFFFFF",1,"#007AFF",15);
            ((TextView) optionViews.get(i)).setTextColor(Color.parseColor("#007AFF"));
            selected[i] = false;
        }
    }

    private int countSelected(){
        int count = 0;
        for (int i = 0; i < selected.length; ++i) {
            if (selected[i]) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Closes the dialog first and then notifies. The listener may be null.
     */
    private void onConfirm(View v){
        dialog.dismiss();
        if (confirmListener != null){
            confirmListener.onAction();
        }
    }

    private void onCancel(View v){
        dialog.dismiss();
        if (cancelListener != null){
            cancelListener.onAction();
        }
    }

    private void onOptionClicked(int i, View v){
        int selectedCount = countSelected();
        // In single choice, a tap on any option, including the one already selected, clears all
        // selections and selects that option, so exactly one remains selected.
        if(maxSelection == 1 && minSelection == 1){
            deselectAll();
            selected[i] = true;
            BackgroundStyles.setScaledRoundedHexBackground(v,"#007AFF",1,"#007AFF",15);
            ((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
            setConfirmEnabled(true);
        }else{
            // selectedCount was taken before this click. Example: with max 2 and two options
            // selected, tapping a third unselected option matches neither branch and nothing
            // changes. Tapping a selected option deselects it.
            if (selected[i] == false && maxSelection > selectedCount) {
                BackgroundStyles.setScaledRoundedHexBackground(v,"#007AFF",1,"#007AFF",15);
                ((TextView) v).setTextColor(Color.parseColor("#FFFFFF"));
                selected[i] = true;
            }else if (selected[i] == true){
                BackgroundStyles.setScaledRoundedHexBackground(v,"#FFFFFF",1,"#007AFF",15);
                ((TextView) v).setTextColor(Color.parseColor("#007AFF"));
                selected[i] = false;
            }
        }
        // Enabling depends only on having at least one selection. minSelection is not compared
        // here.
        setConfirmEnabled((countSelected() != 0));
    }

    private void parseOptions(JSONObject json){
        title = json.optString("title");
        JSONArray options = json.optJSONArray("listOptions");
        if(options != null){
            for (int i = 0; i < options.length(); ++i) {
                try {
                    // Each entry is read as an object with an "Item" string. Entries without one
                    // are skipped by the empty catch.
                    optionTexts.add(options.optJSONObject(i).getString("Item"));
                }catch (Exception e){}
            }
            selected = new boolean[options.length()];
        }
        // Missing keys fall back to 1.
        maxSelection = json.optInt("maxSelection",1); // default parameter 1
        minSelection = json.optInt("minSelection",1); // default parameter 1
    }

    private Dialog buildDialog(){
        dialog = createPlainDialog(context);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        TextView bnHelp = dialog.findViewById(R.id.bt_help);
        View divide_buttons = dialog.findViewById(R.id.divide_buttons);
        LinearLayout llButton = dialog.findViewById(R.id.ll_button);
        int orientation = LinearLayout.HORIZONTAL;
        contentLayout = dialog.findViewById(R.id.ll_content);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tvContent.setVisibility(View.GONE);
        bnHelp.setVisibility(View.GONE);
        setLayoutOrientation(llButton, orientation);

        // Options must be added before the buttons, because the buttons go into a separate row
        // below.
        showOptions();

        llButton.setVisibility(View.VISIBLE);
        divide_buttons.setVisibility(View.VISIBLE);
        ArrayList buttons = new ArrayList();
        buttons.add(confirmButton = createButton("確定", (v)-> onConfirm(v)));
        buttons.add(cancelButton = createButton("取消", (v)-> onCancel(v)));

        for (int i = 0; i < buttons.size(); ++i) {
            // Zero width with weight 1 splits the row evenly between the two buttons. The colour
            // set here overrides the one from createButton.
            LinearLayout.LayoutParams tParamsRight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1f);
            ((TextView)buttons.get(i)).setLayoutParams(tParamsRight);
            ((TextView)buttons.get(i)).setTextColor(Color.parseColor(blueColor));
            ((TextView)buttons.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            llButton.addView((View)buttons.get(i));
        }
        // The dialog starts with confirm disabled because nothing is selected yet.
        // setConfirmEnabled needs confirmButton, so it can only run after the buttons exist.
        setConfirmEnabled(false);
        setBackKeyListener(dialog);
        return dialog;
    }


    private TextView createButton(String text, View.OnClickListener onClickListener){
        TextView button = new TextView(context);
        button.setText(text);
        button.setPadding(0,20,30,20);
        button.setTextColor(Color.parseColor("#007AFF"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(onClickListener);
        return button;
    }

    private TextView createOptionView(String text){
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.topMargin = 10;
        containerParams.bottomMargin = 10;

        TextView view = new TextView(context);
        view.setLayoutParams(containerParams);
        view.setTextColor(Color.parseColor("#007AFF"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setText(text);
        view.setPadding(0,10,0,10);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        BackgroundStyles.setScaledRoundedHexBackground(view,"#FFFFFF",1,"#007AFF",15);
        return view;
    }

    private void addOptions(){
       for (int i = 0; i < optionTexts.size() ; i++) {
           TextView optionView = createOptionView((String) optionTexts.get(i));
           optionViews.add(optionView);
           contentLayout.addView(optionView);
       }
    }

    private void showOptions(){

        contentLayout.setVisibility(View.VISIBLE);
        addOptions();
        bindOptionClicks();
    }

    private void bindOptionClicks(){
        for (int i = 0; i < optionViews.size(); ++i) {
            // An effectively final copy of i is captured by the lambda, so each option reports its
            // own index.
            int tvdx = i;
            ((TextView) optionViews.get(i)).setOnClickListener((v) -> onOptionClicked(tvdx, v));
        }
    }

    /**
     * Joins the selected texts in option order with commas and no spaces. For example, selecting
     * the first and third of "A", "B", "C" gives "A,C". The result is an empty string when nothing
     * is selected.
     */
    public String getSelectedText(){
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < optionTexts.size(); ++i) {
            if (selected[i]) {
                if(value.length() != 0){
                    value.append(",");
                }
                value.append((String) optionTexts.get(i));
            }
        }
        return value.toString();
    }

    public Dialog getDialog(){
        return dialog;
    }

    public void setConfirmEnabled(boolean enabled){
        confirmButton.setEnabled(enabled);
        // A disabled confirm button is drawn at 20% opacity.
        confirmButton.setAlpha((enabled == true)?1.0f:0.2f);
    }

    public void setConfirmListener(DismissCallback onConfirmClicked){
        confirmListener = onConfirmClicked;
    }
}
