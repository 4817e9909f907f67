package com.obretor.util;

public interface ProgressListener {
    /** Percent done, 0 to 100. */
    void onProgress(int percent);
}
