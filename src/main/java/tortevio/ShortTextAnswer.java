/*
 * Collects a free-text reply. createInputView makes a multi-line text box prefilled with any
 * restored answer, and createSubmitButton makes a dimmed, disabled button. A text watcher enables
 * the button only while the text has 1 to 70 characters. buildParams reads the box's current text,
 * so the input view must exist before parameters are built.
 */
package tortevio;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.BackgroundStyles;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortTextAnswer extends DrvAnswer {

    String returnTypeName;
    /**
     * Set by createInputView and read by buildParams; null until the view is made.
     */
    EditText input;
    String answer="";
    TextView submitButton;
    boolean readOnly = false;

    ShortTextAnswer(DrvMessage message){
        super(message);
        answerType=2;
    }

    @Override
    public HashMap buildParams() {
        HashMap result = new HashMap();
        result.put("send_msg_to_drv_sn",message.sendMsgToDrvSn);
        // Copies the text into answer so getAnswer reports what was last sent.
        answer=input.getText().toString();
        result.put("drv_ans",answer);

        return result;
    }

    @Override
    public View createInputView(Context context) {

        EditText response = new EditText(context);
        response.setHint("請在此回答");

        BackgroundStyles.styleTextButtonHex(context,response,"#F2F2F2","#000000",Gravity.CENTER,30,"");
        response.setMinLines(3);
        response.setPadding(20, 0, 20, 0);
        response.setTextSize(TypedValue.COMPLEX_UNIT_SP,30.0F);
        response.setTextColor(Color.parseColor("#000000"));

        // Set before the watcher is attached, so a restored answer does not enable the button by
        // itself.
        response.setText(this.answer);
        LinearLayout.LayoutParams responseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        responseParams.setMargins(20,0,20,0);
        response.setLayoutParams(responseParams);

        input = response;

        response.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the answer may hold between 1 and 70 characters
                if(submitButton!=null){
                    // Counts the box's current text: 70 characters enable submit, while 71 or an
                    // empty box disable it. Nothing happens if no button has been made yet.
                    int length = response.getText().length();
                    submitButton.setAlpha( (length>0 && length<=70) ? 1.0f : 0.5f );
                    submitButton.setEnabled( (length>0 && length<=70) ? true : false);
                }
            }
        });

        // A read-only answer gets a disabled box, and createSubmitButton returns no button for it.
        if(readOnly)
            response.setEnabled(false);

        return response;
    }

    @Override
    public View createSubmitButton(Context context) {

        // No button when read-only, so the watcher's null check skips every update.
        if(readOnly)
            return null;

        Button result=new Button(context);
        result.setText("送出");
        result.setTextColor(Color.parseColor("#FFFFFF"));
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP,26.0F);
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,-2);
        params.topMargin=30;
        result.setLayoutParams(params);

        // Starts disabled, even with a restored answer, until the text is edited.
        result.setAlpha(0.5f);
        result.setEnabled(false);

        BackgroundStyles.setScaledRoundedHexBackground(result,"#007AFF",1,"#007AFF",15);

        submitButton=result;

        return result;
    }

    @Override
    public String getAnswer() {
        return this.answer;
    }

    @Override
    public String getUrl() {
        return "https://drvmsgapi.example/ReturnMsgAnswerApi/TorteVioShortAnswer.ashx";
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
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void restoreState(boolean readOnly, String answer) {

        // A null answer returns before readOnly is set, so the box stays editable and empty.
        if(answer==null)
            return;

        this.readOnly = readOnly;

        this.answer = answer;

    }

}
