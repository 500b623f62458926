/*
 * Keeps history as an insertion-ordered set, so each page appears once and pushing it again moves
 * it to the end.
 */
package app.backstack;

import app.navigation.PopHandler;
import app.navigation.StackSwitcher;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class LinkedSetBackStack extends HistoryBackStack
{
    private Set history;

    public LinkedSetBackStack(PopHandler host, StackSwitcher saveState)
    {
        super(host, saveState);

        history = new LinkedHashSet();
    }

    @Override
    public void push(int pageIndex)
    {
        history.remove(Integer.valueOf(pageIndex));
        history.add(Integer.valueOf(pageIndex));
    }

    /**
     * Reads the last two entries, removes both and returns the earlier one; with history [2, 5, 7]
     * it removes 7 and 5, returns 5 and leaves [2]. It needs at least two entries, which
     * navigateBack checks through getSize.
     */
    @Override
    int pop()
    {
        ArrayList stack = getHistory();
        int current = ((Integer) stack.get(history.size() - 1)).intValue();
        int prev = ((Integer) stack.get(history.size() - 2)).intValue();

        history.remove(Integer.valueOf(current));
        history.remove(Integer.valueOf(prev));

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
