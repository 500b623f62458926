// Stand-in for the BottomBar library (com.roughike:bottom-bar), which is not served: the listener
// told when the selected tab is selected again.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReselected(int tabId);
}
