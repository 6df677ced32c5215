package com.aldelio.cc.client.util;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks made by a factory; when the executor rejects a task, a fresh one is made and
 * tried again after a short wait (a task can only be executed once).
 */
public final class AsyncTaskUtils {

  /**
   * Milliseconds between tries after a rejection.
   */
  private static final int RETRY_WAIT_MILLIS = 100;

  public interface TaskFactory<P, G, R> {
    AsyncTask<P, G, R> create();
  }

  private AsyncTaskUtils() {
  }

  /** Runs the task serially (AsyncTask's default executor). */
  @SafeVarargs
  public static <P, G, R> void executeWithRetry(TaskFactory<P, G, R> factory, P... params) {
    execute(AsyncTask.SERIAL_EXECUTOR, factory, params);
  }

  /** Runs the task on the shared thread pool. */
  @SafeVarargs
  public static <P, G, R> void executeOnPool(TaskFactory<P, G, R> factory, P... params) {
    execute(AsyncTask.THREAD_POOL_EXECUTOR, factory, params);
  }

  private static <P, G, R> void execute(Executor executor, TaskFactory<P, G, R> factory, P[] params) {
    // There is no retry limit. The caller blocks until the executor accepts a task.
    while (true) {
      try {
        factory.create().executeOnExecutor(executor, params);
        return;
      } catch (RejectedExecutionException e) {
        DebugLog.warn("task rejected, retrying", e);
        sleep(RETRY_WAIT_MILLIS);
      }
    }
  }

  /**
   * An interrupt only shortens the sleep. The interrupt flag is cleared and not restored.
   */
  public static void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // woken early: the caller just goes on
    }
  }

  public static Thread startThread(Runnable r) {
    Thread thread = new Thread(r);
    thread.start();
    return thread;
  }
}
