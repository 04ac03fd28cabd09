/*
 * Shortens a number for display with a RoundedMetricPrefixFormat.
 */
package com.taldarex.seene.android.util;

public class NumberUtils {

  public static String shortenNumber(long number) {
    return new RoundedMetricPrefixFormat().format(number);
  }

  private NumberUtils() {
  }

}
