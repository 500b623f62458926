/*
 * Back stack with no history of its own: push, save and restore do nothing, and going back only
 * asks the host to pop, returning true when it popped at least one entry.
 */
package app.backstack;

import android.os.Bundle;

import app.navigation.NavigationOptions;
import app.navigation.PopHandler;

public class SimpleBackStack extends BaseBackStack
{
    public SimpleBackStack(PopHandler host)
    {
        super(host);
    }

    @Override
    public void push(int pageIndex)
    {

    }

    @Override
    public boolean navigateBack(int count, NavigationOptions parameters)
    {
        return host.popEntries(count, parameters) > 0;
    }

    @Override
    public void restoreState(Bundle savedState)
    {

    }

    @Override
    public void saveState(Bundle outState)
    {

    }
}
