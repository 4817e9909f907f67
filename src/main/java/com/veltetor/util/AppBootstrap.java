/*
 * Start-up hook: init forwards the application to initialize, whose body is empty.
 */
package com.veltetor.util;

import android.app.Application;

public class AppBootstrap {
  public static void initialize(Application app) {
  }

  public static void init(Application app) {
    initialize(app);
  }
}
