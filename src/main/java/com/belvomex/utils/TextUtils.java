/*
 * Static text check that counts a null reference and a zero-length sequence alike as empty;
 * whitespace-only text is not empty.
 */
package com.belvomex.utils;

import javax.annotation.Nullable;

public final class TextUtils
{
  private TextUtils()
  {
    throw new UnsupportedOperationException(TextUtils.class.getSimpleName() +
                                            " is a utility class. Do not instantiate.");
  }

  public static boolean isEmpty(@Nullable CharSequence str)
  {
    return str == null || str.length() == 0;
  }

}
