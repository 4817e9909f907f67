package com.obretor.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    /** The loaded image, or null if it could not be loaded. */
    void onBitmapLoaded(Bitmap bitmap);
}
