package com.obretor.util;

public interface CleanupCallback {
    void onComplete();

    void onError();
}
