/*
 * Lazily creates one shared AsyncHttpClient behind a synchronized accessor, so every caller reuses
 * the same client and its retry settings.
 */
package com.veltetor.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 异步http请求的封装
 */
public class AsyncHttpManager {

    private AsyncHttpClient client;

    private static AsyncHttpManager instance;

    private AsyncHttpManager() {
    }

    public synchronized static AsyncHttpManager getInstance() {
        if (instance == null) {
            instance = new AsyncHttpManager();
            instance.client = new AsyncHttpClient();
            //网络连接失败时重复连接次数设置
            instance.client.setMaxRetriesAndTimeout(2, 2000);
        }
        return instance;
    }

    public AsyncHttpClient getClient() {
        return client;
    }
}
