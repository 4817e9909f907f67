package com.pelvivia.service;

/**
 * A host's own handling of an uncaught exception, called by DefaultCrashHandler with the stack
 * trace before the trace is stored and the process ends.
 */
public interface ICrashHandler {
    void uncaughtException(String stackTrace);
}
