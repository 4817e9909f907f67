/*
 * Adapts the loopj JSON response handler so that subclasses receive fastjson-deserialized objects
 * of type T instead of raw org.json values. Successful object or array bodies are converted on a
 * new thread when the handler is neither synchronous nor on a pool thread, and the result is
 * posted through postRunnable to the typed onSuccess overloads. Failure bodies are converted
 * inline and passed to the typed onFailure overloads. Subclasses override those typed overloads;
 * the defaults only log.
 */
package com.veltetor.http.jsonserialize;

import cz.msebera.android.httpclient.Header;

import com.alibaba.fastjson.JSON;
import com.veltetor.INoProGuard;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持fastjson序列化的响应处理器
 */
public class FastJsonHttpResponseHandler<T> extends JsonHttpResponseHandler implements INoProGuard {
    private static final String LOG_TAG = "FastJsonHttpRH";
    /**
     * Target class for every fastjson conversion; parsed objects and each array element are all
     * built as this type.
     */
    private Class<T> mClazz;

    public FastJsonHttpResponseHandler(Class<T> clazz) {
        super();
        mClazz = clazz;
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
        // A null response body skips parsing and delivers a null T, so overriding subclasses must
        // handle null.
        Runnable parser = new Runnable() {
            @Override
            public void run() {
                final T jsonResponse = (response == null) ? null : (T)JSON.parseObject(response.toString(), mClazz);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            onSuccess(statusCode, headers, jsonResponse);
                        } else {
                            onSuccess(statusCode, headers, (T)null);
                        }
                    }
                });
            }
        };
        // In asynchronous mode a new thread does the parsing, keeping fastjson work off the
        // callback thread.
        if (!getUseSynchronousMode() && !getUsePoolThread()) {
            new Thread(parser).start();
        } else {
            // In synchronous mode everything should be run on one thread
            parser.run();
        }
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONArray response) {
        Runnable parser = new Runnable() {
            @Override
            public void run() {
                // Each array element becomes one T in the returned list.
                final List<T> jsonResponse = JSON.parseArray(response.toString(), mClazz);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(statusCode, headers, jsonResponse);
                    }
                });
            }
        };
        if (!getUseSynchronousMode() && !getUsePoolThread()) {
            new Thread(parser).start();
        } else {
            // In synchronous mode everything should be run on one thread
            parser.run();
        }
    }

    /**
     * Receives the parsed object; subclasses override it, since this default only logs a debug
     * message.
     */
    public void onSuccess(int statusCode, Header[] headers, T response) {
        AsyncHttpClient.log.d(LOG_TAG, "onSuccess(int, Header[], Throwable, T) was not overriden, but callback was received");
    }

    public void onSuccess(int statusCode, Header[] headers, List<T> response) {
        AsyncHttpClient.log.d(LOG_TAG, "onSuccess(int, Header[], Throwable, List<T>) was not overriden, but callback was received");
    }

    /**
     * Runs on the calling thread, unlike the success path; a null error body yields a null T.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (errorResponse == null) {
            onFailure(statusCode, headers, throwable, (T)null);
        } else {
            onFailure(statusCode, headers, throwable, (T)JSON.parseObject(errorResponse.toString(), mClazz));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // A null array body reaches the List overload as a null list.
        if (errorResponse == null) {
            onFailure(statusCode, headers, throwable, (List<T>) errorResponse);
        } else {
            onFailure(statusCode, headers, throwable, JSON.parseArray(errorResponse.toString(), mClazz));
        }
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, T errorResponse) {
        AsyncHttpClient.log.d(LOG_TAG, "onFailure(int, Header[], Throwable, T) was not overriden, but callback was received");
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, List<T> errorResponse) {
        AsyncHttpClient.log.d(LOG_TAG, "onFailure(int, Header[], Throwable, List<T>) was not overriden, but callback was received");
    }
}
