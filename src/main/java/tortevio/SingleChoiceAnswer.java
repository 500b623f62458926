/*
 * Lets the user pick exactly one option from a list loaded from JSON, and sends that option's
 * number. parseJson fills the choices, restoreState marks the saved pick, and createInputView
 * shows the choices in a two-column grid. A tap selects one item, clears the rest and enables the
 * submit button. The adapter holds the same item objects as choices, so buildParams sees each tap.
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

public class SingleChoiceAnswer extends DrvAnswer {

    String returnTypeName;
    /**
     * SingleChoiceItem objects in JSON array order, which is also the grid order.
     */
    ArrayList choices;
    String answer="";
    /**
     * Null until createSubmitButton runs, and always null when read-only; the adapter enables it
     * on the first tap.
     */
    TextView submitButton;
    boolean readOnly = false;

    SingleChoiceAnswer(DrvMessage message){
        super(message);
        choices = new ArrayList();
        answerType=2;
    }

    @Override
    public HashMap buildParams() {
        HashMap result = new HashMap();
        result.put("send_msg_to_drv_sn",message.sendMsgToDrvSn);
        answer = "";
        // Sends the number of the first selected item as text, for example "5"; if nothing is
        // selected, choice_sn is an empty string.
        for(int i=0;i< choices.size();i++){
            if(((SingleChoiceItem) choices.get(i)).selected){
                answer=String.valueOf(((SingleChoiceItem) choices.get(i)).sn);
                break;
            }
        }
        result.put("choice_sn",answer);
        return result;
    }

    @Override
    public View createInputView(Context context) {

        RecyclerView view = new RecyclerView(context);
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(context,choices);

        view.setHasFixedSize(false);
        view.setNestedScrollingEnabled(false);
        view.setLayoutManager(new GridLayoutManager(context,2));
        view.setAdapter(adapter);

        return view;
    }

    @Override
    public View createSubmitButton(Context context) {

        // A read-only answer gets no button, and its rows get no click listener.
        if(readOnly)
            return null;

        Button result=new Button(context);
        result.setText("送出");
        result.setTextColor(Color.parseColor("#FFFFFF"));
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP,26.0F);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,-2);
        params.topMargin=30;
        result.setLayoutParams(params);

        // Starts dimmed and disabled, even when restoreState already marked a pick, until a row is
        // tapped.
        result.setAlpha(0.5f);
        result.setEnabled(false);

        submitButton = result;

        BackgroundStyles.setScaledRoundedHexBackground(result,"#007AFF",1,"#007AFF",15);

        return result;
    }

    @Override
    public String getAnswer() {
        return this.answer;
    }

    @Override
    public String getUrl() {
        return "https://drvmsgapi.example/ReturnMsgAnswerApi/TorteVioMultipleChoice.ashx";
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

            // Each entry needs choice_sn and choice_op; a bad entry throws, which ends the loop
            // and keeps only the items added before it.
            for(int i=0;i< choice_msg_json.length();i++){
                JSONObject item = choice_msg_json.getJSONObject(i);
                choiceSn = item.getInt("choice_sn");
                choiceOp = item.getString("choice_op");
                SingleChoiceItem newItem = new SingleChoiceItem(choiceSn,choiceOp);
                choices.add(newItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void restoreState(boolean readOnly, String answer) {

        // A null answer returns before readOnly is set, so the grid stays tappable.
        if(answer==null)
            return;

        this.readOnly=readOnly;

        // Compares the whole answer with each item's number as text, so "5" selects item 5 and
        // "3,5" matches nothing. There is no break, so every item with that number is marked.
        for(int i=0;i<choices.size();i++){
            if(answer.equals(String.valueOf(((SingleChoiceItem)choices.get(i)).sn))){
                ((SingleChoiceItem)choices.get(i)).selected = true;
            }
        }

    }

    class SingleChoiceItem{
        int sn;
        String text;
        boolean selected;

        public SingleChoiceItem(int sn,String text){
            this.sn=sn;
            this.text=text;
        }
    }

    class SingleChoiceAdapter extends RecyclerView.Adapter{

        ArrayList items;
        Context context;

        SingleChoiceAdapter(Context context,ArrayList items){
            this.items=new ArrayList();
            // Copies only the list, not the items, so selection flags set here are the ones
            // buildParams reads.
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

            SingleChoiceViewHolder vh = new SingleChoiceViewHolder(textView);
            return vh;

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            SingleChoiceItem item = (SingleChoiceItem) items.get(position);
            TextView v = (TextView) holder.itemView;
            v.setText(item.text);

            // Read-only rows are dimmed and get no click listener below.
            if(readOnly)
                v.setAlpha(0.5f);

            // Selected rows get an accent fill and white text; the others get a white fill and
            // accent text.
            if(((SingleChoiceItem)items.get(position)).selected){
                BackgroundStyles.setRoundedHexBackground(v,"#007AFF",5,"#007AFF",15);
                v.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else{
                BackgroundStyles.setRoundedHexBackground(v,"#FFFFFF",5,"#007AFF",15);
                v.setTextColor(Color.parseColor("#007AFF"));
            }

            if(!readOnly){
                // The lambda captures the bound position and this row's view; each rebind sets a
                // fresh listener with current values.
                v.setOnClickListener(view->{
                    selectChoice(position,v,view);
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears every item and marks the tapped one, so exactly one stays selected after a tap.
         * Any tap enables submit, since a single pick is always valid.
         */
        private void selectChoice(int position,TextView v,View view){
            for(int i=0;i<items.size();i++){
                ((SingleChoiceItem)items.get(i)).selected=false;
            }

            ((SingleChoiceItem)items.get(position)).selected=true;

            // Restyles the tapped row at once; the rebind below then restyles every row, which
            // also clears the old pick's highlight.
            BackgroundStyles.setRoundedHexBackground(v,"#007AFF",5,"#007AFF",15);

            if(submitButton!=null){
                submitButton.setAlpha(1.0f);
                submitButton.setEnabled(true);
            }

            notifyDataSetChanged();

        }

    }

    class SingleChoiceViewHolder extends RecyclerView.ViewHolder{

        public TextView textView;

        public SingleChoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

    }

}
