package com.veltetor.update;

/**
 * Hears how an update check ended: 0 no network, 1 the request failed, 2 the server answered
 * (response). Returns what was made of it.
 */
public interface UpdateResponseListener {
    int handleResponse(int result, UpdateResponse response);
}
