package com.veltetor.search;

import java.util.ArrayList;

/**
 * A search engine: its name, its results URL (%s takes the encoded query) and its icon. The
 * chosen one is kept in pref "currentSearch" as toString() gives it and read back with parse.
 */
public class SearchEngine {
    public String name;
    public String url;
    public int iconResId;

    public SearchEngine(String name, String url, int iconResId) {
        this.name = name;
        this.url = url;
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return name + "|" + url;
    }

    /** The kept engine with its kept URL; the first engine for a value that names none. */
    public static SearchEngine parse(String value) {
        ArrayList<SearchEngine> engines = SearchEngineList.getEngines();
        if (value != null) {
            int bar = value.indexOf('|');
            String name = bar < 0 ? value : value.substring(0, bar);
            for (SearchEngine engine : engines) {
                if (engine.name.equals(name)) {
                    return new SearchEngine(name, bar < 0 ? engine.url : value.substring(bar + 1), engine.iconResId);
                }
            }
        }
        return engines.get(0);
    }

    /** The home page's search bar reads the pref under this name. */
    public static SearchEngine fromKey(String value) {
        return parse(value);
    }
}
