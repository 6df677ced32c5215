package com.aldelio.cc.client;

import com.aldelio.cc.client.ui.activity.StartScreenRun;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: mvn -q test-compile exec:java -Dlibrary=DIR. Runs StartScreenRun (the app under
 * Robolectric, against the replacement server over DIR) through JUnit.
 */
public final class Launcher {
  public static void main(String[] args) {
    // Blocks until every test in StartScreenRun has run. Each failure is printed to stderr with
    // its header and full trace.
    Result result = JUnitCore.runClasses(StartScreenRun.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
    }
    // Robolectric's main thread never ends, so exec:java would wait forever.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
