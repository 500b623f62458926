/*
 * Lets the user pick several options from a list loaded from JSON, and sends their numbers as one
 * comma-separated string. parseJson fills the choices and the allowed selection range, and
 * restoreState marks earlier picks. createInputView shows the choices in a two-column grid, and
 * createSubmitButton makes a button that each tap enables only while the number of picks is within
 * range. The adapter shares the same item objects, so the taps it records are what buildParams
 * reads.
 */
package tortevio;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.BackgroundStyles;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiChoiceAnswer extends DrvAnswer {

    String returnTypeName;
    /**
     * MultiChoiceItem objects in JSON array order; that order sets both the grid layout and the
     * order of numbers in the answer.
     */
    ArrayList choices;
    String answer="";
    /**
     * Kept so the adapter can enable or disable it on each tap. It is null until
     * createSubmitButton runs, and stays null when the answer is read-only.
     */
    TextView submitButton;
    boolean readOnly = false;
    /**
     * Inclusive bounds on how many items may be selected before submit is enabled; both stay 0 if
     * parsing stops before they are read.
     */
    int maxSelection=0;
    int minSelection=0;

    MultiChoiceAnswer(DrvMessage message){
        super(message);
        choices = new ArrayList();
        answerType=4;
    }

    @Override
    public HashMap buildParams() {
        HashMap result = new HashMap();
        result.put("send_msg_to_drv_sn",message.sendMsgToDrvSn);

        StringBuilder sb= new StringBuilder();
        answer = "";

        // Joins the numbers of the selected items in list order with commas and no trailing comma.
        // For example, items 3, 5 and 8 with 3 and 8 selected give "3,8"; with none selected the
        // value is an empty string.
        for(int i = 0; i< choices.size(); i++){
            if(((MultiChoiceItem) choices.get(i)).selected){
                if(sb.length()!=0){
                    sb.append(",");
                }
                sb.append(((MultiChoiceItem) choices.get(i)).sn);
            }
        }

        answer = sb.toString();

        result.put("choice_sn_arr",answer);
        return result;
    }

    @Override
    public View createInputView(Context context) {

        RecyclerView view = new RecyclerView(context);
        MultiChoiceAdapter adapter = new MultiChoiceAdapter(context,choices);

        view.setHasFixedSize(false);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(context,2));
        view.setAdapter(adapter);

        return view;
    }

    @Override
    public View createSubmitButton(Context context) {

        // A read-only answer gets no button, so submitButton stays null.
        if(readOnly)
            return null;

        Button result = new Button(context);
        result.setText("送出");
        result.setTextColor(Color.parseColor("#FFFFFF"));
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0F);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 30;

        result.setLayoutParams(params);
        // Starts dimmed and disabled even if restoreState marked picks; only a tap in the grid
        // re-checks the range.
        result.setAlpha(0.5f);
        result.setEnabled(false);

        BackgroundStyles.setScaledRoundedHexBackground(result,"#007AFF",1,"#007AFF",15);

        submitButton = result;
        return result;
    }

    @Override
    public String getAnswer() {
        return this.answer;
    }

    @Override
    public String getUrl() {
        return "https://drvmsgapi.example/ReturnMsgAnswerApi/TorteVioMultipleChoiceWithMultiple.ashx";
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    protected void parseJson(String json) {

        try {
            JSONObject response = new JSONObject(json);
            returnTypeName = response.getString("return_type_name");
            JSONArray choice_msg_json = response.getJSONArray("choice_msg_json");
            int choiceSn=0;
            String choiceOp="";

            // Each entry needs choice_sn and choice_op. A bad entry throws and stops the loop,
            // which keeps the items added before it and skips the selection bounds read
            // afterwards.
            for(int i=0;i< choice_msg_json.length();i++){
                JSONObject item = choice_msg_json.getJSONObject(i);
                choiceSn = item.getInt("choice_sn");
                choiceOp = item.getString("choice_op");
                MultiChoiceItem newItem = new MultiChoiceItem(choiceSn,choiceOp);
                choices.add(newItem);
            }

            maxSelection = response.getInt("max_selection_tmp");
            minSelection = response.getInt("min_selection_tmp");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void restoreState(boolean readOnly, String answer) {

        // A null answer returns before readOnly is set, so the answer stays editable.
        if(answer==null)
            return;

        this.readOnly=readOnly;
        // Each token is compared with every item's number as text; for example, "3,8" selects the
        // items numbered 3 and 8. Tokens that match no item, such as the single empty token from
        // an empty answer, are ignored.
        String[] tokens=answer.split(",");

        for(int i=0;i< tokens.length;i++){
            for(int j=0;j<choices.size();j++){
                if(tokens[i].equals(String.valueOf(((MultiChoiceItem) choices.get(j)).sn))){
                    ((MultiChoiceItem) choices.get(j)).selected = true;
                    // Stops at the first item with that number, so if numbers repeat in the list,
                    // only the first such item is selected.
                    break;
                }
            }
        }

    }

    class MultiChoiceItem{
        int sn;
        String text;
        boolean selected;

        public MultiChoiceItem(int sn,String text){
            this.sn=sn;
            this.text=text;
        }
    }

    class MultiChoiceAdapter extends RecyclerView.Adapter{

        ArrayList items;
        Context context;

        MultiChoiceAdapter(Context context,ArrayList items){
            // Copies the list but not the items, so selection changes made here land on the same
            // objects that buildParams reads.
            this.items=new ArrayList();
            this.items.addAll(items);
            this.context=context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            textView.setPadding(0,20,0,20);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin=10;
            params.rightMargin=10;
            params.topMargin=5;
            params.bottomMargin=5;
            textView.setLayoutParams(params);

            MultiChoiceViewHolder vh = new MultiChoiceViewHolder(textView);
            return vh;

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MultiChoiceItem item = (MultiChoiceItem) items.get(position);
            TextView v = (TextView) holder.itemView;
            v.setText(item.text);

            if(readOnly)
                v.setAlpha(0.5f);

            // Selected rows get an accent fill and white text; unselected rows get a white fill
            // and accent text.
            if(((MultiChoiceItem)items.get(position)).selected){
                BackgroundStyles.setRoundedHexBackground(v,"#007AFF",5,"#007AFF",15);
                v.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else{
                BackgroundStyles.setRoundedHexBackground(v,"#FFFFFF",5,"#007AFF",15);
                v.setTextColor(Color.parseColor("#007AFF"));
            }

            if(!readOnly){
                v.setOnClickListener(view->{
                    toggleChoice(position,view);
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Flips one item, recounts every selected item, and enables submit only when the count
         * lies between minSelection and maxSelection inclusive. For example, with bounds 1 and 2,
         * a third pick disables it again.
         */
        private void toggleChoice(int position,View v){

            ((MultiChoiceItem)items.get(position)).selected = !((MultiChoiceItem)items.get(position)).selected;

            int count=0;

            for(int i=0;i< items.size();i++){
                if(((MultiChoiceItem)items.get(i)).selected)
                    count++;
            }

            // submit is only allowed while the selection count is within the allowed range
            if(submitButton!=null){
                if(minSelection<=count && count<=maxSelection){
                    submitButton.setAlpha(1.0f);
                    submitButton.setEnabled(true);
                }
                else{
                    submitButton.setAlpha(0.5f);
                    submitButton.setEnabled(false);
                }
            }

            // Rebinds every row so the tapped row's colors match its new state.
            notifyDataSetChanged();

        }
    }

    class MultiChoiceViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;

        public MultiChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

    }

}
