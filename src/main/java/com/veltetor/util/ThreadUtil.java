/*
 * Runs background tasks on one fixed thread pool created when the class is first used.
 */
package com.veltetor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

  // 线程池大小为CPU核数+2
  private static ExecutorService executor = null;

  static {
    // With 4 cores this gives 6 threads; further tasks wait in the pool's unbounded queue.
    int threadCount = Runtime.getRuntime().availableProcessors() + 2;
    executor = Executors.newFixedThreadPool(threadCount);
  }

  public static void execute(Runnable task) {
    // submit wraps the task in a Future that is discarded here, so an exception thrown by the task
    // is held in it and not reported.
    executor.submit(task);
  }

}
