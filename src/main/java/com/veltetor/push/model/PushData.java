package com.veltetor.push.model;

/**
 * A news push as ResolveData reads it: the page to open and where the push came from.
 */
public class PushData {

    private String url;
    private int from;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
