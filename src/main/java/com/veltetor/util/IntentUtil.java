/*
 * Classifies the Intent that started the app by its action, category and extras.
 */
package com.veltetor.util;

import android.content.Intent;

public class IntentUtil {

  /**
   * 是否是桌面快捷方式进入
   */
  public static boolean isShortcutIntent(Intent intent) {
    // Either extra set to true counts; a null intent is only guarded by getLaunchType's own check.
    return intent.getBooleanExtra("searchShorcut", false) || intent.getBooleanExtra("urlShorcut", false);
  }

  /**
   * 获取App的启动类型
   *
   * @param intent 启动App的Intent
   * @return 0非法类型 1由Launcher点击桌面进入 2由通知推送进入 3由外部应用打开 4由桌面快捷方式进入
   */
  public static int getLaunchType(Intent intent) {
    if (intent == null || intent.getAction() == null) {
      return 0;
    }
    String action = intent.getAction();
    if (Intent.ACTION_MAIN.equals(action) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
      return 1;
    }
    // The checks run in this order, so a VIEW intent carrying a shortcut extra returns 4, not 3,
    // and a launcher intent returns 1 whatever its extras.
    if (isShortcutIntent(intent)) {   //桌面快捷方式点击进来
      return 4;
    }
    if ("news_push".equals(action)) {   //通知推送进来
      return 2;
    }
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {  //外部打开链接
      return 3;
    }

    return 0;
  }

}
