package com.veltetor;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs and which one is current.
 */
public class ControllerHolder {

    private final List<Tab> tabs = new ArrayList<Tab>();
    private int current = -1;

    public Tab getCurrentTab() {
        return current < 0 ? null : tabs.get(current);
    }

    public ControllerHolder getTabControl() {
        return this;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public void addTab(Tab tab) {
        tabs.add(tab);
        current = tabs.size() - 1;
    }

    public void setCurrentTab(Tab tab) {
        current = tabs.indexOf(tab);
    }

    public void stopLoading() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.getWebView().stopLoading();
        }
    }
}
