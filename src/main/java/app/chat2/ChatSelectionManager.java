/*
 * Keeps one shared instance, created on the first getInstance call, holding an ImageButton
 * reference that release sets to null.
 */
package app.chat2;

import android.widget.ImageButton;

public class ChatSelectionManager {
    private final String TAG = "[CSM]";
    private ImageButton button;
    private static ChatSelectionManager instance;

    public static ChatSelectionManager getInstance() {
        if (instance == null) {
            instance = new ChatSelectionManager();
        }
        return instance;
    }

    public void release() {
        button = null;
    }
}
