/*
 * Creates, initialises and starts one DefaultTimeScheduler on the first addTrigger, then registers
 * named triggers on it. Both methods are synchronized on the module, so concurrent first calls
 * still create a single scheduler. A removeTrigger call made before any trigger exists does
 * nothing.
 */
package com.melnetix.webbase.modules.scheduler;

import com.melnetix.scheduler.DefaultTimeScheduler;
import com.melnetix.webbase.core.BaseInterceptor;

/**
 * The engine's scheduler module: named periodic triggers for the other modules, on one daemon
 * timer thread.
 */
public class TimeScheduler extends BaseInterceptor {
    private DefaultTimeScheduler scheduler;

    public synchronized void addTrigger(String name, PeriodicTimeTrigger trigger, Target target) {
        if (scheduler == null) {
            scheduler = new DefaultTimeScheduler();
            scheduler.initialize();
            try {
                scheduler.start();
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
        }
        scheduler.addTrigger(name, trigger, target);
    }

    public synchronized void removeTrigger(String name) {
        if (scheduler != null) scheduler.removeTrigger(name);
    }
}
