// Stand-in for the BottomBar library (com.roughike:bottom-bar), which is not served: a row of tabs
// read, as the library does, from the XML resource named by the layout attribute
// bb_tabXmlResource (<tabs><tab id="@+id/.." title=".." icon="@drawable/.."/></tabs>). Each tab is
// a BottomBarTab whose view id is the tab id. Selecting another tab tells the select listener,
// selecting the current one tells the reselect listener; like the library, a select listener is
// told the current tab as soon as it is set.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private int currentTabId = View.NO_ID;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#F7F7F7"));
        int xmlRes = tabXmlResource(attrs);
        if (xmlRes != 0) {
            setItems(xmlRes);
        }
    }

    private static int tabXmlResource(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    /**
     * Replaces the tabs with those of the tabs XML resource; the first one is selected.
     */
    public void setItems(int xmlRes) {
        removeAllViews();
        tabs.clear();
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the tabs of BottomBar", e);
        }
        currentTabId = View.NO_ID;
        if (!tabs.isEmpty()) {
            setCurrent(tabs.get(0).getId());
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        String title = titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title");
        int icon = parser.getAttributeResourceValue(null, "icon", 0);
        BottomBarTab tab = new BottomBarTab(getContext(), id, title == null ? "" : title, icon);
        tab.setOnClickListener(v -> selectTabWithId(v.getId()));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (BottomBarTab tab : tabs) {
            if (tab.getId() == tabId) {
                return tab;
            }
        }
        return null;
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    public void selectTabWithId(int tabId) {
        if (getTabWithId(tabId) == null) {
            return;
        }
        if (tabId == currentTabId) {
            if (reselectListener != null) {
                reselectListener.onTabReselected(tabId);
            }
            return;
        }
        setCurrent(tabId);
        if (selectListener != null) {
            selectListener.onTabSelected(tabId);
        }
    }

    private void setCurrent(int tabId) {
        currentTabId = tabId;
        for (BottomBarTab tab : tabs) {
            tab.setActive(tab.getId() == tabId);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (listener != null && currentTabId != View.NO_ID) {
            listener.onTabSelected(currentTabId);
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }
}
