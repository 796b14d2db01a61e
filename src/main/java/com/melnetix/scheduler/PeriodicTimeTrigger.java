package com.melnetix.scheduler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Trigger that fires first after offset milliseconds, then every period milliseconds.
 */
public class PeriodicTimeTrigger implements TimeTrigger
{
  private int offset;
  private long period;

  public PeriodicTimeTrigger(int offset, long period)
  {
    this.offset = offset;
    this.period = period;
  }

  public void schedule(Timer timer, TimerTask task)
  {
    timer.schedule(task, offset, period);
  }
}
