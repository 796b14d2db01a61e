package com.melnetix.scheduler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * When a trigger fires: it puts the task on the timer with its own timing.
 */
public interface TimeTrigger
{
  void schedule(Timer timer, TimerTask task);
}
