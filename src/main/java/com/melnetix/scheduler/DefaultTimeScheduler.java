package com.melnetix.scheduler;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TimeScheduler on one java.util.Timer daemon thread; a trigger added under a taken name replaces
 * the old one.
 */
public class DefaultTimeScheduler implements TimeScheduler
{
  private Hashtable tasks;
  private Timer timer;

  public void initialize()
  {
    tasks = new Hashtable();
  }

  public void start()
    throws Exception
  {
    timer = new Timer("TimeScheduler", true);
  }

  public synchronized void addTrigger(final String name, TimeTrigger trigger, final Target target)
  {
    TimerTask task = new TimerTask()
    {
      public void run()
      {
        // A target's exception would end the timer thread and with it every other trigger.
        try {
          target.targetTriggered(name);
        }
        catch (RuntimeException e) {
          e.printStackTrace();
        }
      }
    };
    removeTrigger(name);
    tasks.put(name, task);
    trigger.schedule(timer, task);
  }

  public synchronized void removeTrigger(String name)
  {
    TimerTask task = (TimerTask) tasks.remove(name);
    if (task != null)
      task.cancel();
  }
}
