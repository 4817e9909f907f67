package com.obretor.util;

import android.os.AsyncTask;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.obretor.core.Logger;

public final class TaskExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = TaskExecutor.CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = TaskExecutor.CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new PoolThreadFactory();
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(128);
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(TaskExecutor.CORE_POOL_SIZE, TaskExecutor.MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, TaskExecutor.WORK_QUEUE, TaskExecutor.THREAD_FACTORY);

    public static void executeTask(AsyncTask<Void, ?, ?> task) {
        if (Build.VERSION.SDK_INT < 11) {
            task.execute(new Void[0]);
        }
        else {
            // executeOnExecutor exists only from API 11 on, so it is looked up by reflection
            try {
                Method method = task.getClass().getMethod("executeOnExecutor", new Class[] { Executor.class, Object[].class });
                Object[] arguments = new Object[] { TaskExecutor.THREAD_POOL_EXECUTOR, null };
                method.invoke(task, arguments);
            }
            catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    public static void warmUp() {
        if (Build.VERSION.SDK_INT < 11) {
            new WarmUpTask().execute(new Void[0]);
        }
    }
}
