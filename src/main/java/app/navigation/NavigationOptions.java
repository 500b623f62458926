package app.navigation;

/**
 * Options for one navigation step. A null options object means the defaults.
 */
public class NavigationOptions
{
    /**
     * Commits the fragment transaction even after the host's state has been saved.
     */
    public boolean allowStateLoss;
}
