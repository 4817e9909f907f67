package com.veltetor.column.news2.child;

import android.content.Context;

import java.util.ArrayList;

/**
 * Contract for tracking read news ids by id, with saving, reading and clearing.
 */
public interface NewsManagerInterface {
    boolean containsNews(Long id);

    void addNews(Long id);

    void save(Context context);

    ArrayList<Long> read(Context context);

    void clear();
}
