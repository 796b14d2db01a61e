package com.melnetix.tongServer.manager.logger;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.ManagerError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

/**
 * Kernel log utility: keeps the kernel's log levels and writes
 * kernel log messages.
 */
public class KernelLoggerManager extends KernelManager
{
  /** whether each log level is enabled, indexed by level */
  private static boolean[] logLevelEnabled = null;
  /**
   * Same length as logLevelEnabled; the index is the level number and is used to print the level
   * name.
   */
  private static String[] logLevelName = null;
  /**
   * Maps level names to Integer level numbers. The four constants below are entered here too, so
   * asking for their names by string returns the built-in levels.
   */
  private static Hashtable logLevels = null;
  private static KernelLoggerManager singleton = null;

  public static final int CRITICAL = 0;
  public static final int ERROR = 1;
  public static final int WARNING = 2;
  public static final int INFO = 3;

  /** the channel that the kernel manager uses */
  private static LogChannel logChannel =
    Logger.getCentralLogger().getChannel("Kernel");

  private static final PrintWriter stderr = new PrintWriter(System.err,false);
  private static final SimpleDateFormat dateFormatter =
    new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

  /**
   * Index of the last level; both level arrays always hold highestLogLevel+1 entries.
   */
  private int highestLogLevel = 0;
  private boolean logEverything = false;

  private WorkRequest registerRequest(Thread callingThread, int level,
      String message, Throwable exception)
  {
    // Levels past the end of the array are dropped without a request. Known but disabled levels
    // are dropped too.
    if (level >= logLevelEnabled.length)
    {
      // The level is out of bounds, so just return
      return null;
    }

    if (!logLevelEnabled[level])
    {
      // The level is known, but it is not enabled, so just return
      return null;
    }

    WorkRequest request = null;
    if (exception == null)
    {
      request = new WorkRequest(callingThread,level,message,stderr);
    }
    else
    {
      // The stack trace goes after a "message: exception message" line. Each of its lines then
      // prints as a "+ " continuation line.
      StringWriter sw = new StringWriter();
      exception.printStackTrace(new PrintWriter(sw));
      sw.flush();

      StringBuffer sb = new StringBuffer();
      sb.append(message);
      sb.append(": ");
      sb.append(exception.getMessage());
      sb.append("\n");
      sb.append(sw);

      request = new WorkRequest(callingThread,level,sb.toString(),stderr);
    }

    putWorkRequestOnQueue(request);
    return request;
  }

  /**
   * The name of this manager
   */
  public String getName()
  {
    return "Logger Manager";
  }

  /**
   * Constructor
   */
  public KernelLoggerManager()
  {
    // The static methods read the state set up here and call through singleton, so this must run
    // once before any of them.
    if (singleton != null)
      throw new ManagerError("Cannot create more than one Logger manager");

    singleton = this;

    logLevels = new Hashtable();
    // INFO (3) is the highest built-in level, so the first level added by name gets 4.
    highestLogLevel = INFO;

    logLevelEnabled = new boolean[highestLogLevel+1];
    logLevelName = new String[highestLogLevel+1];

    logLevelEnabled[CRITICAL] = true;
    logLevelEnabled[ERROR] = true;
    logLevelEnabled[WARNING] = true;
    logLevelEnabled[INFO] = true;

    logLevelName[CRITICAL] = "CRITICAL";
    logLevelName[ERROR] = "ERROR";
    logLevelName[WARNING] = "WARNING";
    logLevelName[INFO] = "INFO";

    for (int i = 0; i <= highestLogLevel; i++)
      logLevels.put(logLevelName[i], new Integer(i));
  }

  /**
   * Service a work request
   */
  protected void serviceWorkRequest()
  {
    WorkRequest request = (WorkRequest)popWorkRequest();
    PrintWriter writer = request.getPrintWriter();

    try
    {
      StringBuffer timeStringBuffer = new StringBuffer();
      // The date is appended to timeStringBuffer; the FieldPosition is only an output argument.
      // The prefix looks like "yyyy.MM.dd HH:mm:ss: kernel,INFO".
      dateFormatter.format(request.getDate(),timeStringBuffer,new FieldPosition(1));
      timeStringBuffer.append(": kernel,");
      timeStringBuffer.append(logLevelName[request.getLevel()]);

      // Print each line of the message with the prefix; continuation lines get "+ "
      int charIndex = 0;
      String message = request.getMessage();
      // Holding the writer's lock keeps the lines of one message together when other code uses the
      // same writer.
      synchronized(writer)
      {
	// For "a\nb", this prints prefix+": a" and then prefix+"+ b". A trailing newline adds no empty
	// line, and an empty message prints nothing.
	while(charIndex < message.length())
        {
          writer.print(timeStringBuffer);
          if (charIndex == 0)
          {
            writer.print(": ");
          }
          else
          {
            writer.print("+ ");
          }

          int indexOfEOL = message.indexOf('\n',charIndex);
          if (indexOfEOL < 0)
          {
            indexOfEOL = message.length();
          }

          writer.write(message,charIndex,indexOfEOL-charIndex);
          writer.println();
          charIndex = indexOfEOL+1;
        }

        writer.flush();
      }
    }
    catch (Throwable throwable)
    {
      System.err.println("StandardLogChannel.doWrite ignored exception:");
      throwable.printStackTrace();
    }
  }

  /**
   * Synchronized, and the table is checked again here, because getLevel's first lookup takes no
   * lock. Two threads with the same new name then get the same number.
   */
  private synchronized Integer createAndReturnNewLevel(String levelName)
  {
    // If the level already exists, then just return it
    Integer levelValue = (Integer)logLevels.get(levelName);
    if (levelValue != null)
      return levelValue;

    // The level does not exist, so put it on the hashtable
    if (highestLogLevel < 0)
    {
      highestLogLevel = 0;
    }
    else
    {
      highestLogLevel++;
    }

    levelValue = new Integer(highestLogLevel);
    logLevels.put(levelName,levelValue);

    // Both arrays grow by one per new level, and the old entries are copied in. The fields are
    // only replaced once the new arrays are filled.
    boolean[] newLogLevelEnabled = new boolean[highestLogLevel+1];
    String[] newLogLevelName = new String[highestLogLevel+1];
    if (logLevelEnabled != null)
    {
      for(int i=0; i<logLevelEnabled.length;i++)
      {
        newLogLevelEnabled[i] = logLevelEnabled[i];
        newLogLevelName[i] = logLevelName[i];
      }
    }

    // A new level starts disabled unless logEverything is true.
    if (logEverything == true)
    {
      newLogLevelEnabled[highestLogLevel] = true;
    }
    else
    {
      newLogLevelEnabled[highestLogLevel] = false;
    }
    newLogLevelName[highestLogLevel] = levelName;

    logLevelEnabled = newLogLevelEnabled;
    logLevelName = newLogLevelName;

    return levelValue;
  }

  /**
   * Level numbers past the end of the array report as disabled.
   */
  public static boolean isEnabled(int level)
  {
    if (level >= logLevelEnabled.length)
      return false;

    return logLevelEnabled[level];
  }

  public static int getLevel(String levelName)
  {
    Integer levelValue = (Integer)logLevels.get(levelName);

    if (levelValue == null)
    {
      // Create the unknown level as a permanent level
      levelValue = singleton.createAndReturnNewLevel(levelName);
    }

    return levelValue.intValue();
  }

  /**
   * The level argument is not passed on. The channel gets one of two fixed numbers, depending on
   * whether an exception is given, and the stack trace goes to System.err.
   */
  public static void write(int level, String message, Throwable exception)
  {
    if (exception == null)
    {
      logChannel.write(6,message);
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      sb.append(message);
      sb.append(": ");
      sb.append(exception.getMessage());

      logChannel.write(3,sb.toString());
      exception.printStackTrace();
    }
  }

  public static void write(int level, String message)
  {
    write(level,message,null);
  }
}
