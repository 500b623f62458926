package app.navigation;

/**
 * Switches to another stack (tab) by its index.
 */
public interface StackSwitcher
{
    void switchTo(int index, NavigationOptions options);
}
