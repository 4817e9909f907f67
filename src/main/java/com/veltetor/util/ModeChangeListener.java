/*
 * Callback notified with a boolean result when a mode changes.
 */
package com.veltetor.util;

public interface ModeChangeListener {
  void onModeChanged(boolean result);
}
