/*
 * Answer type with nothing to fill in. It shows no input or button, builds empty parameters and
 * has an empty endpoint. It keeps only the return type name from its JSON, plus any answer text
 * passed to restoreState.
 */
package tortevio;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoInputAnswer extends DrvAnswer {

    String returnTypeName;
    String answer="";
    boolean readOnly=false;

    NoInputAnswer(DrvMessage message){
        super(message);
        answerType=2;
    }

    @Override
    public HashMap buildParams() {
        HashMap result = new HashMap();
        return result;
    }

    @Override
    public View createInputView(Context context) {
        return null;
    }

    @Override
    public View createSubmitButton(Context context) {
        return null;
    }

    @Override
    public String getAnswer() {
        return this.answer;
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }


    @Override
    protected void parseJson(String json) {

        try {
            JSONObject response = new JSONObject(json);
            // Only return_type_name is read; a missing key leaves it null.
            returnTypeName = response.getString("return_type_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void restoreState(boolean readOnly, String answer) {
        // A null answer returns before readOnly is set, leaving readOnly false and the answer
        // empty.
        if(answer==null)
            return;

        this.readOnly = readOnly;
        this.answer = answer;

    }

}
