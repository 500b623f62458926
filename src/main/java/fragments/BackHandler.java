package fragments;

/**
 * A fragment that handles the back key itself instead of being popped by its host.
 */
public interface BackHandler {
    void handleBack();
}
