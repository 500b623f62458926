/*
 * Keeps history as a plain stack, so repeated pushes of the same page are all recorded.
 */
package app.backstack;

import app.navigation.PopHandler;
import app.navigation.StackSwitcher;

import java.util.ArrayList;
import java.util.Stack;

public class StackBackStack extends HistoryBackStack
{
    private Stack history;

    public StackBackStack(PopHandler host, StackSwitcher saveState)
    {
        super(host, saveState);

        history = new Stack();
    }

    @Override
    public void push(int pageIndex)
    {
        history.push(Integer.valueOf(pageIndex));
    }

    /**
     * Drops the current page, then pops and returns the one before it; with [1, 4, 6] it returns 4
     * and leaves [1]. At least two entries must exist, which navigateBack checks first.
     */
    @Override
    int pop()
    {
        history.pop();

        int prev = ((Integer) history.pop()).intValue();

        return prev;
    }

    @Override
    int getSize()
    {
        return history.size();
    }

    @Override
    ArrayList getHistory()
    {
        return new ArrayList(history);
    }

    @Override
    void setHistory(ArrayList stack)
    {
        history.clear();
        history.addAll(stack);
    }
}
