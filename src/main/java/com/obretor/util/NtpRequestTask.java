package com.obretor.util;

import android.os.AsyncTask;

final class NtpRequestTask extends AsyncTask<Void, Void, Boolean> {
    private final NtpClient client;
    private final String server;
    private final DaySyncCallback callback;

    NtpRequestTask(NtpClient client, String server, DaySyncCallback callback) {
        this.client = client;
        this.server = server;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return client.requestTime(server, 10000);
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        if (synced) {
            callback.onSynced(client);
        }
    }
}
