package com.melnetix.webbase.modules.scheduler;

/**
 * Receiver of the engine scheduler's triggers.
 */
public interface Target extends com.melnetix.scheduler.Target {
}
