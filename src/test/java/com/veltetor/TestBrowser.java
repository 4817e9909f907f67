package com.veltetor;

import com.veltetor.database.BrowserDatabaseHelper;
import com.veltetor.js.adblock.AdBlockManager;
import com.veltetor.util.ThreadUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as the tests run it (robolectric.properties): its user declined the update offer today.
 * The automatic update check of each browser start has its answer 5 s later, mostly after its test
 * has ended, on the main looper that a later test runs; declined, that check shows nothing there.
 * The test of the automatic check takes the decline off.
 * That check also holds a thread of the app's pool for those 5 s, and tests start the browser
 * faster than that: each test gets a pool of its own, and the tasks that wait in the earlier one go.
 * Each test also gets a browser database and an ad-block manager of its own, not the ones kept
 * from an earlier app.
 */
public class TestBrowser extends Browser {

    @Override
    public void onCreate() {
        try {
            Field pool = ThreadUtil.class.getDeclaredField("executor");
            pool.setAccessible(true);
            ThreadPoolExecutor earlier = (ThreadPoolExecutor) pool.get(null);
            earlier.getQueue().clear();
            earlier.shutdown();
            pool.set(null, Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 2));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BrowserDatabaseHelper.resetInstance();
        AdBlockManager.resetInstance();
        super.onCreate();
        getSharedPreferences("upgrade", MODE_PRIVATE).edit().putLong("lastTimestamp", System.currentTimeMillis()).commit();
    }
}
