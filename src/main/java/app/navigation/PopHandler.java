package app.navigation;

/**
 * Carries out pops for a back stack.
 */
public interface PopHandler
{
    /**
     * Pops up to count entries of the current stack and returns how many were removed; 0 when
     * only the root is left.
     */
    int popEntries(int count, NavigationOptions options);
}
