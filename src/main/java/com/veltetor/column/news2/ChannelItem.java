package com.veltetor.column.news2;

/**
 * A news channel: its type id on the news server and its name.
 */
public class ChannelItem {
    private final int id;
    private final String name;

    public ChannelItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
