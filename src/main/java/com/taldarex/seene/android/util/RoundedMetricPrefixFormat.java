/*
 * Formats numbers as short strings with a metric suffix and parses such strings back into numbers.
 * format writes the absolute value in engineering notation, swaps the exponent for a prefix, trims
 * digits until at most four characters remain, then puts the sign back; parseObject accepts plain
 * numbers or the prefixed form.
 */
package com.taldarex.seene.android.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A {@link Format} implementation to parse and format numbers with a metric prefix
 * appended, rounded to a short representation.
 */
public class RoundedMetricPrefixFormat extends Format {

  private static final String[] METRIC_PREFIXES = { "", "k", "M", "G", "T" };
  private static final Integer MAX_LENGTH = 4;
  private static final Pattern TRAILING_DECIMAL_POINT = Pattern.compile("[0-9]+\\.[kMGT]");
  private static final Pattern METRIC_PREFIXED_NUMBER = Pattern.compile("\\-?[0-9]+(\\.[0-9])?[kMGT]");

  public RoundedMetricPrefixFormat() {
  }

  @Override
  public StringBuffer format(Object object, StringBuffer toAppendTo, FieldPosition pos) {
    Double value = Double.valueOf(object.toString());
    boolean isNegative = value < 0;
    value = Math.abs(value);
    DecimalFormat formatter = new DecimalFormat(value.doubleValue() < 1E3 ? "###0E0" : "##0E0");
    formatter.setMinimumIntegerDigits(value < 1E3 ? 1 : 2);
    String formattedValue = formatter.format(value);
    // Reads only the exponent's last digit and divides by 3 to index METRIC_PREFIXES, so E3 gives
    // 1 and "k", E6 gives 2 and "M".
    Integer power = Character.getNumericValue(formattedValue.charAt(formattedValue.length() - 1))/3;

    formattedValue = formattedValue.replaceAll("E[0-9]", METRIC_PREFIXES[power]);
    // Each pass drops the character just before the prefix: "12.3k" is five long and becomes
    // "12.k", which matches TRAILING_DECIMAL_POINT, and then "12k".
    while (formattedValue.length() > MAX_LENGTH
        || TRAILING_DECIMAL_POINT.matcher(formattedValue).matches()) {
      int length = formattedValue.length();
      formattedValue = formattedValue.substring(0, length - 2) + formattedValue.substring(length - 1);
    }
    if (isNegative) {
      formattedValue = "-" + formattedValue;
    }

    return toAppendTo.append(formattedValue);
  }

  @Override
  public Object parseObject(String source, ParsePosition pos) {
    Number parsedObject = null;

    // Plain numbers go straight to NumberUtils; the position moves to the end to mark the whole
    // string consumed.
    if (NumberUtils.isNumber(source)) {
      pos.setIndex(source.length());
      parsedObject = toNumber(source);
    } else {
      if (METRIC_PREFIXED_NUMBER.matcher(source).matches()) {
        boolean isNegative = source.charAt(0) == '-';
        int length = source.length();
        String baseValue = isNegative ? source.substring(1, length - 1) : source.substring(0, length - 1);
        String prefix = Character.toString(source.charAt(length - 1));
        Number base = toNumber(baseValue);
        int prefixIndex = 0;
        while (prefixIndex < METRIC_PREFIXES.length) {
          if (METRIC_PREFIXES[prefixIndex].equals(prefix)) {
            break;
          }
          prefixIndex++;
        }
        Double multiplier = Math.pow(10, prefixIndex * 3);
        multiplier = multiplier * (isNegative ? -1 : 1);
        pos.setIndex(source.length());
        // For "-1.5k" the base is "1.5", the prefix index 1 and the multiplier -1000, giving -1500
        // as a long.
        parsedObject = (long) (base.floatValue() * multiplier.longValue());
      }
    }

    // Null with pos unchanged when nothing matched, which Format.parseObject(String) turns into a
    // ParseException.
    return parsedObject;
  }

  private static Number toNumber(String number) {
    return NumberUtils.createNumber(number);
  }
}
