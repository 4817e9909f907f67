package com.veltetor.util;

import android.os.Environment;

public class Constants {

  /** The app's key, sent with the update check. */
  public static final String APPKEY = "browsermini";

  public static class StoragePaths {
    /** The app's folder on external storage; ends with "/". */
    public static final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/browsermini/";
    public static final String tempImageDir = rootDir + "temp/";
  }
}
