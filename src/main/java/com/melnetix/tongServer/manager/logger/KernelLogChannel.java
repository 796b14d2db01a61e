/*
 * Adapts the LogChannel interface to KernelLoggerManager's static level table: string levels
 * become numbers through getLevel, then each check or write is passed on to the manager.
 */
package com.melnetix.tongServer.manager.logger;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.LogWriter;
import com.melnetix.tongServer.manager.ManagerError;

public class KernelLogChannel implements LogChannel
{
  public LogWriter getLogWriter(int level)
  {
    // A writer is never handed out; the string overload also ends in this ManagerError.
    throw new ManagerError("Not allowed to access the Kernel's Log Writer, yet.");
  }

  public LogWriter getLogWriter(String level)
  {
    return getLogWriter(getLevel(level));
  }

  /**
   * An unknown name is created as a new permanent level, so this lookup can grow the level table.
   */
  public int getLevel(String levelName)
  {
    return KernelLoggerManager.getLevel(levelName);
  }

  public boolean isEnabled(int level)
  {
    return KernelLoggerManager.isEnabled(level);
  }

  public boolean isEnabled(String level)
  {
    return isEnabled(getLevel(level));
  }

  public void write(int level, String message)
  {
    KernelLoggerManager.write(level, message);
  }

  public void write(int level, String message, Throwable exception)
  {
    KernelLoggerManager.write(level, message, exception);
  }

  public void write(String level, String message)
  {
    KernelLoggerManager.write(getLevel(level), message);
  }

  public void write(String level, String message, Throwable exception)
  {
    KernelLoggerManager.write(getLevel(level), message, exception);
  }
}
