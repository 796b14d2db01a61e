package com.melnetix.webbase.modules.scheduler;

/**
 * Trigger of the engine scheduler: first after offset ms, then every period ms.
 */
public class PeriodicTimeTrigger extends com.melnetix.scheduler.PeriodicTimeTrigger {

    public PeriodicTimeTrigger(int offset, long period) {
        super(offset, period);
    }
}
