/*
 * Mutable holder for user-center tabs. The constructor puts a loading page first in tabs, so a
 * fresh instance has one tab and no names.
 */
package com.netease.mpay.oversea.l.api;

import com.netease.mpay.oversea.ui.page.PageConfig;

import java.util.ArrayList;

public class TabConfig {
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<PageConfig> tabs = new ArrayList<>();
    public ArrayList<String> tabKeys = new ArrayList<>();

    public TabConfig() {
        addTab(PageConfig.createLoading());
    }

    public void addTab(PageConfig conf) {
        tabs.add(conf);
    }

    public void addName(String tabName) {
        names.add(tabName);
    }
}
