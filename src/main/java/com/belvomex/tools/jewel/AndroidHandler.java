package com.belvomex.tools.jewel;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class AndroidHandler extends Handler
{
  private static final int TAG_MAX_LENGTH = 23;

  /**
   * Return a tag from the logger name.
   * The max length of a logger name that can be shown by Android is limited to 23 characters.
   * Keep the last characters of the logger name.
   */
  @Nonnull private String tagFromLoggerName(@Nullable String loggerName)
  {
    if(loggerName == null)
    {
      // A record without a logger name is logged with an empty tag.
      return "";
    }
    if(loggerName.length() > TAG_MAX_LENGTH)
    {
      // Keeps the tail of the name. For example, a 30-character name keeps characters 7 through
      // 29, which is 23 in all.
      return loggerName.substring(loggerName.length() - TAG_MAX_LENGTH, loggerName.length());
    }
    else
    {
      return loggerName;
    }
  }

  @Override
  public void publish(LogRecord record)
  {
    if(record != null && super.isLoggable(record))
    {
      String tag = tagFromLoggerName(record.getLoggerName());
      int level = JewelUtils.priorityFromLevel(record.getLevel());
      // The level is mapped to an android.util.Log priority before printing.
      Log.println(level, tag, record.getMessage());
      if(record.getThrown() != null)
      {
        // The stack trace is printed as a second entry, with the same tag and level.
        Log.println(level, tag, Log.getStackTraceString(record.getThrown()));
      }
    }
  }

  /**
   * Nothing is buffered or opened, so close and flush have no work to do.
   */
  @Override
  public void close() throws SecurityException
  {
    // do nothing
  }

  @Override
  public void flush()
  {
    // do nothing
  }
}
