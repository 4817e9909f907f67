/*
 * Parses decimal strings into boxed Integer or Long, returning the given default when parsing
 * fails: "42" gives 42, while "4x", " 42" or null give the default, since each throws
 * NumberFormatException.
 */
package com.veltetor.util;

public class NumberParser {

  public static Integer parseIntOrZero(String number) {
    return parseIntOrDefault(number, 0);
  }

  public static Integer parseIntOrDefault(String number, Integer defValue) {
    try {
      defValue = Integer.valueOf(number);
    } catch (NumberFormatException e) {}

    return defValue;
  }

  public static Long parseLongOrZero(String number) {
    return parseLongOrDefault(number, 0L);
  }

  public static Long parseLongOrDefault(String number, Long defValue) {
    try {
      defValue = Long.valueOf(number);
    } catch (NumberFormatException e) {}

    return defValue;
  }

}
