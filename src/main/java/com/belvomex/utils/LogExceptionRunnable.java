/*
 * Wraps a Runnable so that anything it throws goes to this class's logger at SEVERE as a full
 * stack trace.
 */
package com.belvomex.utils;

import java.util.logging.Logger;

/**
 * Runs a Runnable and logs what it throws instead of passing it on, so a repeating schedule is
 * not cancelled by one failed run.
 */
public final class LogExceptionRunnable implements Runnable
{
  private static final Logger log = Logger.getLogger(LogExceptionRunnable.class.getName());

  private final Runnable runnable;

  public LogExceptionRunnable(Runnable runnable)
  {
    this.runnable = runnable;
  }

  @Override
  public void run()
  {
    try
    {
      runnable.run();
    }
    catch(Exception e)
    {
      // Only Exception is caught, so an Error still propagates out of run.
      log.severe(ExceptionUtils.getStackTraceString(e));
    }
  }
}
