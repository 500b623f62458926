/*
 * Navigation history contract: push page indices, go back a number of steps, and save or restore
 * state through a Bundle.
 */
package app.backstack;

import android.os.Bundle;

import app.navigation.NavigationOptions;

public interface BackStack
{
    public void restoreState(Bundle savedState);

    public void push(int pageIndex);

    public boolean navigateBack(int steps, NavigationOptions parameters);

    public void saveState(Bundle outState);
}
