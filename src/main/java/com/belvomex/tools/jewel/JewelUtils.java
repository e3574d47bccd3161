/*
 * Maps java.util.logging levels onto logcat priorities by threshold, the reverse direction of
 * Jewel's mapping.
 */
package com.belvomex.tools.jewel;

import android.util.Log;

import java.util.logging.Level;

final class JewelUtils
{
  private JewelUtils()
  {
    throw new UnsupportedOperationException(JewelUtils.class.getSimpleName() +
                                            " is a utility class. Do not instantiate.");
  }

  /**
   * The android.util.Log priority for a java.util.logging level.
   */
  static int priorityFromLevel(Level level)
  {
    int value = level.intValue();
    // Thresholds compare intValue, so a level between two named ones falls into the band below;
    // e.g. CONFIG (700) lies between FINE (500) and INFO (800) and becomes DEBUG, while FINER and
    // FINEST become VERBOSE.
    if(value >= Level.SEVERE.intValue())
    {
      return Log.ERROR;
    }
    if(value >= Level.WARNING.intValue())
    {
      return Log.WARN;
    }
    if(value >= Level.INFO.intValue())
    {
      return Log.INFO;
    }
    if(value >= Level.FINE.intValue())
    {
      return Log.DEBUG;
    }
    return Log.VERBOSE;
  }
}
