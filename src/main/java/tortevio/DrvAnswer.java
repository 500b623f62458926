/*
 * Abstract base for one kind of reply to a message. Each subclass parses its JSON setup and
 * restores a saved answer. It also builds its own input and submit views, and supplies the request
 * parameters and endpoint used to send the reply.
 */
package tortevio;

import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DrvAnswer implements Serializable {
    DrvMessage message;

    int answerType;

    protected DrvAnswer(DrvMessage message) {
        this.message=message;
    }

    public DrvMessage getMessage() {
        return this.message;
    }

    public abstract String getUrl();
    public abstract boolean isReadOnly();
    public abstract HashMap buildParams();
    protected abstract void parseJson(String json);
    public abstract View createInputView(Context context);
    public abstract View createSubmitButton(Context context);
    public abstract String getAnswer();
    public abstract void restoreState(boolean readOnly, String answer);

}
