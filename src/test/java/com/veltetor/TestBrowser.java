package com.veltetor;

/**
 * The app as the tests run it (robolectric.properties): its user declined the update offer today.
 * The automatic update check of each browser start has its answer 5 s later, mostly after its test
 * has ended, on the main looper that a later test runs; declined, that check shows nothing there.
 * The test of the automatic check takes the decline off.
 */
public class TestBrowser extends Browser {

    @Override
    public void onCreate() {
        super.onCreate();
        getSharedPreferences("upgrade", MODE_PRIVATE).edit().putLong("lastTimestamp", System.currentTimeMillis()).commit();
    }
}
