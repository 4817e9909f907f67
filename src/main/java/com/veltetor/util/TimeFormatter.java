package com.veltetor.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

  private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

  public static String format(Date date, String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
  }

  /**
   * A timestamp in seconds or milliseconds, as text, in {@code pattern} (null: the default one);
   * text that is not a number is returned as it is.
   */
  public static String formatTimestamp(String timestamp, String pattern) {
    Long time = NumberParser.parseLongOrDefault(timestamp.trim(), null);
    if (time == null) {
      return timestamp;
    }
    if (time < 100000000000L) {
      time *= 1000;
    }
    return format(new Date(time), TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern);
  }

  /** The time between two instants in ms, as text. */
  public static String getDuration(long start, long end) {
    return (end - start) + "ms";
  }
}
