package com.obretor.plugin;

import android.content.Context;
import android.content.Intent;

/** What the manifest receiver com.obretor.push.Receiver runs. */
public interface IPushReceiver {
    void onReceive(Context context, Intent intent);

    /** What the last broadcast came to, or null. */
    String getResult();
}
