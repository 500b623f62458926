// Stand-in for the BottomBar library (com.roughike:bottom-bar), which is not served: the listener
// told when the selected tab changes.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
