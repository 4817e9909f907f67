package com.obretor.core;

import com.obretor.push.data.Entry;

/**
 * How a pushed message is shown, read from the message's payload (JSON). extra is the host app's
 * own data, handed back to it when the notification is tapped.
 */
public class NotificationParams extends Entry {
    public String title;
    public String content;
    public String ticker;
    public String iconUrl;
    public int iconId;
    public boolean sound;
    public boolean vibrate;
    public boolean autoCancel;
    public boolean ongoing;
    public String tag;
    public boolean download;
    public String downloadUrl;
    public String extra;
}
