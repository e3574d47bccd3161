/*
 * Formats strings with the US locale fixed, so numbers and separators come out the same on any
 * device locale.
 */
package com.belvomex.utils;

import java.util.Locale;

public final class StringUtils
{
  private StringUtils()
  {
    throw new UnsupportedOperationException(StringUtils.class.getSimpleName() +
                                            " is a utility class. Do not instantiate.");
  }

  public static String format(String format, Object ... args)
  {
    return String.format(Locale.US, format, args);
  }
}
