/*
 * Carries one kernel log message from the queuing thread to the servicing thread, which prints it
 * to the stored writer with the level name and timestamp.
 */
package com.melnetix.tongServer.manager.logger;

import com.melnetix.tongServer.manager.WorkRequestBase;

import java.io.PrintWriter;
import java.util.Date;

/**
 * WorkRequest class for the KernelLoggerManager.
 * Holds one log message to be written.
 */
class WorkRequest extends WorkRequestBase
{
  private int level = -1;
  private String message = null;
  private Date date = null;
  private PrintWriter printWriter = null;

  protected WorkRequest(Thread callingThread, int level,
    String message, PrintWriter printWriter)
  {
    super(callingThread);
    this.level = level;
    this.message = message;
    // The time is taken when the request is built, not when it is printed, so queue delay does not
    // shift it.
    this.date = new Date();
    this.printWriter = printWriter;
  }

  protected Date getDate()
  {
    return(date);
  }

  protected PrintWriter getPrintWriter()
  {
    return(printWriter);
  }

  protected int getLevel()
  {
    return(level);
  }

  protected String getMessage()
  {
    return(message);
  }
}
