package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK (an analytics service): it records the app's events on the
 * device and sends nothing.
 */
public class MobclickAgent {

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + ":" + label);
    }

    public static void onEventBegin(Context context, String eventId) {
        EVENTS.add(eventId + ":begin");
    }

    public static void onEventEnd(Context context, String eventId) {
        EVENTS.add(eventId + ":end");
    }

    /** The events recorded so far, oldest first. */
    public static List<String> getEvents() {
        return new ArrayList<String>(EVENTS);
    }
}
