package com.melnetix.scheduler;

/**
 * Receiver of a TimeScheduler trigger: called each time the trigger it was added with fires.
 */
public interface Target
{
  void targetTriggered(String triggerName);
}
