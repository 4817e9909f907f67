package com.obretor.util;

public final class WifiNotice {
    public String extra;
    public byte[] icon;
    public String text;
    public String title;

    protected WifiNotice() {
        super();
    }
}
