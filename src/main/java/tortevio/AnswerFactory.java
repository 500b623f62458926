/*
 * Builds the answer object for a message by picking a subclass from the message type (1 to 4),
 * then filling it from its JSON setup and any earlier answer; any other type returns null.
 */
package tortevio;

public abstract class AnswerFactory {

    public static DrvAnswer create(DrvMessage message, int msgType, String json, boolean readOnly, String answer){
        DrvAnswer result;

        if(msgType==1){
            result = new NoInputAnswer(message);
        }
        else if(msgType==2){
            result = new SingleChoiceAnswer(message);
        }
        else if(msgType==3){
            result = new ShortTextAnswer(message);
        }
        else if(msgType==4){
            result = new MultiChoiceAnswer(message);
        }
        else{
            return null;
        }

        // Order matters: for the choice types, restoreState matches the saved answer against the
        // choices that parseJson has just loaded.
        result.parseJson(json);
        result.restoreState(readOnly,answer);

        return result;
    }
}
