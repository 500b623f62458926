/*
 * Back stack that lets the host pop its own entries first and, once the host pops none, steps back
 * through a recorded page history by switching pages. Subclasses supply the history store; this
 * class saves it as an integer list under one Bundle key.
 */
package app.backstack;

import android.os.Bundle;

import app.navigation.NavigationOptions;
import app.navigation.PopHandler;
import app.navigation.StackSwitcher;

import java.util.ArrayList;

abstract class HistoryBackStack extends BaseBackStack
{
    private final StackSwitcher switcher;

    HistoryBackStack(PopHandler host, StackSwitcher saveState)
    {
        super(host);
        switcher = saveState;
    }

    abstract ArrayList getHistory();

    abstract void setHistory(ArrayList stack);

    abstract int getSize();

    abstract int pop();

    @Override
    public void restoreState(Bundle savedState)
    {
        if (savedState == null)
        {
            return;
        }

        ArrayList stack = savedState.getIntegerArrayList("EXTRA_STACK_HISTORY");

        if (stack != null)
        {
            setHistory(stack);
        }
    }

    @Override
    public boolean navigateBack(int steps, NavigationOptions parameters)
    {
        boolean popped = false;
        boolean retry;

        do
        {
            // Entries the host pops count against the remaining steps, and the loop goes on only
            // while steps remain.
            int size = host.popEntries(steps, parameters);
            retry = true;

            if (size > 0)
            {
                steps -= size;
                popped = true;
            }
            else
            {
                if (getSize() > 1)
                {
                    // Switches to the previous entry, which counts as one step back.
                    switcher.switchTo(pop(), parameters);
                    steps--;
                    popped = true;
                }

                // Once the host pops nothing the loop ends after at most one page switch; with 3
                // steps, a host that pops none and two or more pages in history, it goes back one
                // page and returns true.
                retry = false;
            }
        }
        while (steps > 0 && retry);

        return popped;
    }

    @Override
    public void saveState(Bundle outState)
    {
        ArrayList stack = getHistory();

        // An empty history writes no key, so restoreState later leaves the history unchanged.
        if (stack.isEmpty())
        {
            return;
        }

        outState.putIntegerArrayList("EXTRA_STACK_HISTORY", stack);
    }
}
