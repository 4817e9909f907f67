package com.obretor.plugin;

import android.content.Context;
import android.content.Intent;

/** What the manifest service com.obretor.push.MediateService runs. */
public interface IMediateService {
    void onHandleIntent(Context context, Intent intent);
}
