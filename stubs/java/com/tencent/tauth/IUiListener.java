package com.tencent.tauth;

/** Stand-in for the Tencent QQ Open SDK's callback of a sign-in (not the SDK). */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
