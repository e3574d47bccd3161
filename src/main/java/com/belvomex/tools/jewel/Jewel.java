/*
 * Routes java.util.logging output to logcat. install first undoes any earlier install. Then, for
 * each name, it sets the logger's level, attaches a fresh AndroidHandler at the same level and
 * turns off parent handlers. uninstall restores those three settings on every logger it installed.
 * Both methods are synchronized on the class because they share the installed map.
 */
package com.belvomex.tools.jewel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends java.util.logging records to logcat: each logger named in the map gets a handler that
 * prints its records at or above the given android.util.Log priority.
 */
public final class Jewel
{
  /**
   * The installed handlers by logger; holding the loggers also keeps their levels alive.
   */
  private static final Map<Logger, AndroidHandler> installed = new HashMap<>();

  private Jewel()
  {
    throw new UnsupportedOperationException(Jewel.class.getSimpleName() +
                                            " is a utility class. Do not instantiate.");
  }

  /**
   * Replaces any earlier installation.
   *
   * @param tagLogLevels logger names and the lowest android.util.Log priority to print for each
   */
  public static synchronized void install(Map<String, Integer> tagLogLevels)
  {
    uninstall();
    for(Map.Entry<String, Integer> entry : tagLogLevels.entrySet())
    {
      // The logger and its handler get the same level, so a record below it is dropped at the
      // logger before any handler sees it.
      Level level = levelFromPriority(entry.getValue());
      Logger logger = Logger.getLogger(entry.getKey());
      AndroidHandler handler = new AndroidHandler();
      handler.setLevel(level);
      logger.setLevel(level);
      logger.addHandler(handler);
      // The handler prints the records, so the parent handlers would print them twice.
      logger.setUseParentHandlers(false);
      installed.put(logger, handler);
    }
  }

  public static synchronized void uninstall()
  {
    for(Map.Entry<Logger, AndroidHandler> entry : installed.entrySet())
    {
      Logger logger = entry.getKey();
      logger.removeHandler(entry.getValue());
      logger.setUseParentHandlers(true);
      // A null level makes the logger inherit its parent's level again.
      logger.setLevel(null);
    }
    installed.clear();
  }

  private static Level levelFromPriority(int priority)
  {
    // Priorities below VERBOSE turn the logger off, e.g. 0 gives OFF; ERROR, ASSERT and any other
    // priority above WARN fall through to SEVERE.
    if(priority < Log.VERBOSE)
    {
      return Level.OFF;
    }
    switch(priority)
    {
      case Log.VERBOSE:
        return Level.FINEST;
      case Log.DEBUG:
        return Level.FINE;
      case Log.INFO:
        return Level.INFO;
      case Log.WARN:
        return Level.WARNING;
      default:
        return Level.SEVERE;
    }
  }
}
