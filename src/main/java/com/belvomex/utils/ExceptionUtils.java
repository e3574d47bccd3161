package com.belvomex.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * A utility class to manage exceptions.
 */
public final class ExceptionUtils
{
  private ExceptionUtils()
  {
    throw new UnsupportedOperationException(ExceptionUtils.class.getSimpleName() +
                                            " is a utility class. Do not instantiate.");
  }

  /**
   * Return the stack trace.
   * This method checks all the causes for any <tt>UnknownHostException</tt>. If such exception is
   * found, then an empty string is returned.
   * @see Throwable#getStackTrace()
   */
  public static String getStackTraceString(Throwable throwable)
  {
    Throwable error = throwable;
    // Walks the whole cause chain, not just the top-level throwable.
    while(error != null)
    {
      if(error instanceof UnknownHostException)
      {
        // Any UnknownHostException in the chain suppresses the whole trace.
        return "";
      }
      error = error.getCause();
    }
    final StringWriter w = new StringWriter();
    final PrintWriter p = new PrintWriter(w, false);
    // The throwable must not be null here: a null argument skips the loop and fails on this call.
    throwable.printStackTrace(p);
    p.flush();
    return w.toString();
  }
}
