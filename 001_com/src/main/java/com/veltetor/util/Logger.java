package com.veltetor.util;

/**
 * Every method is empty, so log calls produce no output. The only cost is building their
 * arguments.
 */
public final class Logger {
  public static void logMessage(String message) {
  }

  public static void logVerbose(String tag, String message) {
  }

  public static void logDebug(String tag, String message) {
  }

  public static void logInfo(String tag, String message) {
  }

  public static void logWarning(String tag, String message) {
  }

  public static void logError(String tag, String message) {
  }

}
