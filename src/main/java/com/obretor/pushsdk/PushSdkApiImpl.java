/*
 * Turns each push SDK API call into a message or broadcast for the push service, tagged with the
 * caller's package name. Every method except isWrapperCompatible first rejects a null Context
 * through checkContext. Register, tag and alias calls build a PushMessage with an action string
 * plus a payload or alias and hand it to IntentFactory.send. Toggles and queries pass only an
 * action name to IntentFactory.sendAction, while configure broadcasts its own intent.
 */
package com.obretor.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obretor.util.TaskExecutor;
import com.obretor.plugin.IPushSdkApi;
import com.obretor.push.HostRecord;
import com.obretor.push.PushMessage;
import com.obretor.push.IntentFactory;
import com.obretor.push.payload.TagPayload;

import java.util.ArrayList;
import java.util.List;

public class PushSdkApiImpl implements IPushSdkApi {

    /**
     * Shared guard that throws an unchecked RuntimeException up front, so a null Context never
     * reaches getPackageName or intent creation.
     */
    private static void checkContext(Context context) {
        if (context == null) {
            throw new RuntimeException("context should not be null");
        }
    }

    @Override
    public void register(Context context, int appId, String appKey, String appSecret) {
        checkContext(context);
        // Runs before the arguments are validated, so it still happens when the call then throws
        // for invalid args.
        TaskExecutor.warmUp();
        // All three credentials are required: appId 0, or a null or empty key or secret, throws
        // "invalid args"; for example, appId 5 with key "" fails here and nothing is sent.
        if (appId != 0 && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            PushMessage registerMessage = new PushMessage();
            registerMessage.action = "register";
            HostRecord record = new HostRecord();
            record.appId = appId;
            record.appSecret = appSecret;
            record.appKey = appKey;
            record.enabled = false;
            record.packageName = context.getPackageName();
            // This is the same value that isWrapperCompatible accepts as its only supported
            // version.
            record.protocolVersion = 17001;
            record.mode = 3;
            registerMessage.packageName = record.packageName;
            registerMessage.payload = record;
            IntentFactory.send(context, registerMessage);
        } else {
            throw new RuntimeException("invalid args");
        }
    }

    @Override
    public void resumePush(Context context) {
        checkContext(context);
        IntentFactory.sendAction(context, "resume_push");
    }

    @Override
    public void suspendPush(Context context) {
        checkContext(context);
        IntentFactory.sendAction(context, "suspend_push");
    }

    private void sendTagIntent(Context context, List<Short> tags, String action) {
        checkContext(context);
        // A null or empty list is ignored silently and no message is sent, unlike register, which
        // throws on bad input.
        if (tags != null && !tags.isEmpty()) {
            PushMessage tagMessage = new PushMessage();
            tagMessage.action = action;
            tagMessage.packageName = context.getPackageName();
            TagPayload payload = new TagPayload();
            // Copies the caller's tags into a fresh list, so later edits to the caller's list do
            // not change this payload.
            payload.tags = new ArrayList<>();
            payload.tags.addAll(tags);
            tagMessage.payload = payload;

            IntentFactory.send(context, tagMessage);
        }

    }

    public void addTags(Context context, List<Short> tags) {
        sendTagIntent(context, tags, "add_tag");
    }

    @Override
    public void deleteTags(Context context, List<Short> tags) {
        sendTagIntent(context, tags, "delete_tag");
    }

    /**
     * The alias is not checked, so a null or empty alias is sent as given.
     */
    private void sendAliasIntent(Context context, String alias, String action) {
        checkContext(context);
        PushMessage tagMessage = new PushMessage();
        tagMessage.action = action;
        tagMessage.packageName = context.getPackageName();
        tagMessage.alias = alias;
        IntentFactory.send(context, tagMessage);
    }

    public void bindAlias(Context context, String alias) {
        sendAliasIntent(context, alias, "bind_alias");
    }

    public void unbindAlias(Context context, String alias) {
        sendAliasIntent(context, alias, "unbind_alias");
    }

    @Override
    public void listTags(Context context) {
        checkContext(context);
        IntentFactory.sendAction(context, "list_tag");
    }

    @Override
    public void isSuspended(Context context) {
        checkContext(context);
        IntentFactory.sendAction(context, "is_suspended");
    }

    @Override
    public void enableStat(Context context, boolean enable) {
        checkContext(context);
        // The boolean chooses between two separate actions rather than being sent as a flag.
        IntentFactory.sendAction(context, enable ? "enable_stat" : "disable_stat");
    }

    @Override
    public void configure(Context context, String conf) {
        checkContext(context);
        // Bypasses PushMessage and sends the raw configuration string as the "configure" extra of
        // a broadcast.
        Intent configIntent = IntentFactory.createIntent(context, "com.obretor.action.CONFIGURE");
        configIntent.putExtra("configure", conf);
        context.sendBroadcast(configIntent);
    }

    @Override
    public boolean isWrapperCompatible(Context context, int version) {
        // The range collapses to a single value, so only 17001 returns true, while 17000 or 17002
        // returns false; the Context is not checked here.
        if (version >= 17001 && version <= 17001) {
            return true;
        } else {
            return false;
        }
    }
}
