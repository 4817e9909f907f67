package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent QQ Open SDK's entry point (not the SDK): there is no QQ app and no QQ
 * sign-in service here, so a sign-in always answers "not signed in" through IUiListener.onError.
 */
public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "not signed in", null));
        return -1;
    }

    /** Hands a result from the QQ app back to the listener of a sign-in; none is ever started. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
