/*
 * Logging facade whose five base methods have empty bodies, so every call, including the
 * one-letter and long-name aliases that forward to them, produces no output and the messages
 * passed in are written nowhere.
 */
package com.veltetor.util;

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

  /**
   * v, d, debug, log, i, info, w, warn, e and error only forward to the matching base method; log
   * maps to the debug level.
   */
  public static void v(String tag, String message) {
    logVerbose(tag, message);
  }

  public static void d(String tag, String message) {
    logDebug(tag, message);
  }

  public static void debug(String tag, String message) {
    logDebug(tag, message);
  }

  public static void log(String tag, String message) {
    logDebug(tag, message);
  }

  public static void i(String tag, String message) {
    logInfo(tag, message);
  }

  public static void info(String tag, String message) {
    logInfo(tag, message);
  }

  public static void w(String tag, String message) {
    logWarning(tag, message);
  }

  public static void warn(String tag, String message) {
    logWarning(tag, message);
  }

  public static void e(String tag, String message) {
    logError(tag, message);
  }

  public static void error(String tag, String message) {
    logError(tag, message);
  }

}
