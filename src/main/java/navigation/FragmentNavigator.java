package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backstack.BackStack;
import app.backstack.SimpleBackStack;
import app.navigation.NavigationOptions;
import app.navigation.PopHandler;
import app.navigation.StackSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Shows one fragment stack per tab in a container. Each tab starts with its root fragment; push and
 * pop act on the selected tab, and switching tabs keeps the other stacks as they are. Fragments
 * that leave the screen are detached, and popped ones are removed.
 */
public class FragmentNavigator implements PopHandler, StackSwitcher {
    private static final String EXTRA_TAG_COUNT = "navigation.FragmentNavigator:EXTRA_TAG_COUNT";
    private static final String EXTRA_SELECTED_TAB = "navigation.FragmentNavigator:EXTRA_SELECTED_TAB";
    private static final String EXTRA_TAB_COUNT = "navigation.FragmentNavigator:EXTRA_TAB_COUNT";
    private static final String EXTRA_STACK = "navigation.FragmentNavigator:EXTRA_STACK_";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final ArrayList<Stack<Fragment>> stacks = new ArrayList<>();
    // Fragments this navigator has added to the fragment manager and not removed since.
    private final Set<Fragment> added = Collections.newSetFromMap(new IdentityHashMap<>());
    private final BackStack backStack;
    private int selectedTab;
    private int tagCount;

    public static Builder builder(Bundle savedState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedState, fragmentManager, containerId);
    }

    private FragmentNavigator(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        backStack = new SimpleBackStack(this);
        if (restoreState(builder.savedState, builder.tabs)) {
            return;
        }
        for (Fragment root : builder.tabs) {
            Stack<Fragment> stack = new Stack<>();
            stack.push(root);
            stacks.add(stack);
        }
        selectedTab = 0;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments left in the container by an earlier instance are not on any stack here.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getId() == containerId) {
                transaction.remove(fragment);
            }
        }
        if (!stacks.isEmpty()) {
            showFragment(transaction, stacks.get(0).peek());
        }
        commit(transaction, null);
    }

    /**
     * Rebuilds the stacks from the tags saveState wrote. A root that was never shown has no tag and
     * is taken from the given tabs. Fails when the tab count differs or a tagged fragment is gone.
     */
    private boolean restoreState(Bundle savedState, List<Fragment> tabs) {
        if (savedState == null || savedState.getInt(EXTRA_TAB_COUNT, -1) != tabs.size()) {
            return false;
        }
        ArrayList<Stack<Fragment>> restored = new ArrayList<>();
        Set<Fragment> found = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < tabs.size(); i++) {
            ArrayList<String> tags = savedState.getStringArrayList(EXTRA_STACK + i);
            if (tags == null || tags.isEmpty()) {
                return false;
            }
            Stack<Fragment> stack = new Stack<>();
            for (int j = 0; j < tags.size(); j++) {
                String tag = tags.get(j);
                if (tag.length() == 0 && j == 0) {
                    stack.push(tabs.get(i));
                    continue;
                }
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    return false;
                }
                found.add(fragment);
                stack.push(fragment);
            }
            restored.add(stack);
        }
        stacks.addAll(restored);
        added.addAll(found);
        selectedTab = Math.min(Math.max(savedState.getInt(EXTRA_SELECTED_TAB, 0), 0), stacks.size() - 1);
        tagCount = savedState.getInt(EXTRA_TAG_COUNT, 0);
        backStack.restoreState(savedState);
        return true;
    }

    public void saveState(Bundle outState) {
        outState.putInt(EXTRA_TAG_COUNT, tagCount);
        outState.putInt(EXTRA_SELECTED_TAB, selectedTab);
        outState.putInt(EXTRA_TAB_COUNT, stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : stacks.get(i)) {
                tags.add(added.contains(fragment) ? fragment.getTag() : "");
            }
            outState.putStringArrayList(EXTRA_STACK + i, tags);
        }
        backStack.saveState(outState);
    }

    public void switchTo(int index) {
        switchTo(index, null);
    }

    /**
     * Selecting the tab already shown does nothing.
     */
    @Override
    public void switchTo(int index, NavigationOptions options) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("No tab at index " + index + " of " + stacks.size());
        }
        if (index == selectedTab) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        detachCurrent(transaction);
        selectedTab = index;
        showFragment(transaction, stacks.get(index).peek());
        commit(transaction, options);
        backStack.push(index);
    }

    public void push(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        detachCurrent(transaction);
        stacks.get(selectedTab).push(fragment);
        showFragment(transaction, fragment);
        commit(transaction, null);
    }

    /**
     * Pops the top fragment of the selected tab; at the root nothing happens.
     */
    public void pop() {
        backStack.navigateBack(1, null);
    }

    @Override
    public int popEntries(int count, NavigationOptions options) {
        Stack<Fragment> stack = stacks.get(selectedTab);
        int popped = Math.min(count, stack.size() - 1);
        if (popped <= 0) {
            return 0;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < popped; i++) {
            Fragment fragment = stack.pop();
            if (added.remove(fragment)) {
                transaction.remove(fragment);
            }
        }
        showFragment(transaction, stack.peek());
        commit(transaction, options);
        return popped;
    }

    /**
     * True when the selected tab shows only its root, so there is nothing to pop.
     */
    public boolean isEmpty() {
        return stacks.get(selectedTab).size() <= 1;
    }

    public Fragment getCurrentFragment() {
        return stacks.get(selectedTab).peek();
    }

    /**
     * A copy of the selected tab's stack, root first.
     */
    public Stack<Fragment> getStack() {
        Stack<Fragment> copy = new Stack<>();
        copy.addAll(stacks.get(selectedTab));
        return copy;
    }

    private void detachCurrent(FragmentTransaction transaction) {
        Stack<Fragment> stack = stacks.get(selectedTab);
        if (!stack.isEmpty() && added.contains(stack.peek())) {
            transaction.detach(stack.peek());
        }
    }

    private void showFragment(FragmentTransaction transaction, Fragment fragment) {
        if (added.contains(fragment)) {
            transaction.attach(fragment);
        } else {
            tagCount++;
            transaction.add(containerId, fragment, fragment.getClass().getName() + tagCount);
            added.add(fragment);
        }
    }

    private void commit(FragmentTransaction transaction, NavigationOptions options) {
        if (options != null && options.allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public static class Builder {
        private final Bundle savedState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private List<Fragment> tabs = new ArrayList<>();

        Builder(Bundle savedState, FragmentManager fragmentManager, int containerId) {
            this.savedState = savedState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        /**
         * The root fragment of each tab, in tab index order.
         */
        public Builder setTabs(List<Fragment> tabs) {
            this.tabs = new ArrayList<>(tabs);
            return this;
        }

        public FragmentNavigator build() {
            return new FragmentNavigator(this);
        }
    }
}
