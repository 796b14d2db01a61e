package com.melnetix.scheduler;

/**
 * Scheduler of named triggers, each calling its target when it fires.
 */
public interface TimeScheduler
{
  void addTrigger(String name, TimeTrigger trigger, Target target);

  void removeTrigger(String name);
}
