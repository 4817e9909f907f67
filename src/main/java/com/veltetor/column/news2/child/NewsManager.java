/*
 * Process-wide record of read news ids, reached through getInstance. addNews keeps the in-memory
 * list free of duplicates, and containsNews checks it. save writes it to default shared
 * preferences as a comma-separated string, and read parses that string back in. clear drops both
 * the list and the singleton, so the next getInstance starts with an empty manager.
 */
package com.veltetor.column.news2.child;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class NewsManager implements NewsManagerInterface {
    private ArrayList<Long> ids;
    private static NewsManagerInterface instance;

    private NewsManager() {
    }

    public static NewsManagerInterface getInstance() {
        if (instance == null)
            instance = new NewsManager();
        return instance;
    }

    @Override
    public boolean containsNews(Long id) {
        boolean result = false;
        // A null list, meaning nothing has been added or read yet, reports every id as unread.
        if (ids != null && ids.contains(id))
            result = true;
        return result;
    }

    @Override
    public void addNews(Long id) {
        if (ids == null)
            ids = new ArrayList<Long>();
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    @Override
    public void save(Context context) {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            // Past 300 entries the values of the first 100 are removed before writing, so 301
            // distinct ids are saved as 201.
            if (ids.size() > 300) {
                ArrayList<Long> temp = new ArrayList<Long>();
                for (int i = 0; i < 100; i++)
                    temp.add(ids.get(i));
                ids.removeAll(temp);
            }
            for (Long id : ids) {
                builder.append(id);
                // Each id is followed by a comma, giving "12,34," for ids 12 and 34.
                builder.append(",");
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("newsreadtag", builder.toString())
                    .commit();
        }
    }

    @Override
    public ArrayList<Long> read(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("newsreadtag")) {
            String temps = PreferenceManager.getDefaultSharedPreferences(context).getString("newsreadtag", "");
            // Empty parts are skipped, and a non-numeric part makes Long.parseLong throw
            // NumberFormatException.
            String[] parts = temps.split(",");
            if (ids == null)
                ids = new ArrayList<Long>();
            for (int i = 0; i < parts.length; i++) {
                if (!TextUtils.isEmpty(parts[i])) {
                    // Parsed ids are added to any already held without the duplicate check that
                    // addNews applies.
                    ids.add(Long.parseLong(parts[i]));
                }
            }
        }
        // Returns null when nothing is stored and no ids were held before.
        return ids;
    }

    @Override
    public void clear() {
        ids = null;
        instance = null;
    }

}
