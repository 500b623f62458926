package profile;

/**
 * The driver profile AppState.profileInfo holds; nothing in the program fills it, and the home's
 * boarding help reads whether the passenger may be asked to confirm boarding in the app.
 */
public class ProfileInfo {
    public boolean appBoardEnabled;
}
