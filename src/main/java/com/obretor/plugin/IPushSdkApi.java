package com.obretor.plugin;

import android.content.Context;

import java.util.List;

/** The push SDK's API, behind the static facade com.obretor.pushsdk.PushSdkApi. */
public interface IPushSdkApi {
    void register(Context context, int appId, String appKey, String appSecret);

    void resumePush(Context context);

    void suspendPush(Context context);

    void deleteTags(Context context, List<Short> tags);

    void listTags(Context context);

    /** The answer comes back as a com.obretor.action.RESULT broadcast. */
    void isSuspended(Context context);

    void enableStat(Context context, boolean enable);

    void configure(Context context, String conf);

    boolean isWrapperCompatible(Context context, int version);
}
