/*
 * A global, mutable debug switch that gates logging and crash-handler setup across the statistics
 * code.
 */
package com.pelvivia.common;

public final class DebugConfig {
    public static boolean debugEnabled = false;
}
