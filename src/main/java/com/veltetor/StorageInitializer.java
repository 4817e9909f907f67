package com.veltetor;

import android.content.Context;

import com.veltetor.util.Constants;

import java.io.File;

/**
 * Creates the app's folders on external storage at start.
 */
public class StorageInitializer {

    public static void init(Context context) {
        new File(Constants.StoragePaths.rootDir).mkdirs();
        new File(Constants.StoragePaths.tempImageDir).mkdirs();
    }
}
