/*
 * Turns a date into a short relative-time label for display.
 */
package com.taldarex.seene.android.util;

import android.text.format.DateUtils;

import java.util.Date;

public class TimeUtils {
  // Times within a minute of now are shown as "just now".
  public static CharSequence getRelativeTime(Date date) {
    final long now = System.currentTimeMillis();
    // Taking the absolute value means dates up to a minute in the future also read as "just now".
    final long duration = Math.abs(now - date.getTime());
    // Longer spans use minute resolution and numeric dates with the year.
    return duration > DateUtils.MINUTE_IN_MILLIS ? DateUtils.getRelativeTimeSpanString(date.getTime(),
        now, DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
        : "just now";
  }

  private TimeUtils() {
  }
}
