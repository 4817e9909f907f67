package com.obretor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.obretor.core.Logger;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static CrashReporter instance;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashReporter getInstance() {
        if (CrashReporter.instance == null) {
            CrashReporter.instance = new CrashReporter();
        }

        return CrashReporter.instance;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            printWriter.close();
            // only report crashes that involve the SDK's own classes
            if (stringWriter.toString().contains("com.obretor.")) {
                Logger.logError(throwable);
            }
        }

        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, throwable);
        }
    }

    public final void install() {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
