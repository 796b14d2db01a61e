/*
 * Boots the naming, logger and scheduler services, then waits until the scheduler manager is bound
 * under ms:Services before taking the shared TimeScheduler. Triggers are added by name, each with
 * a PeriodicTimeTrigger and a Target. Counter records the trigger names it is fired with and
 * counts down a latch, and may also remove its own trigger or throw from the callback. This checks
 * that the scheduler tolerates both.
 */
package com.melnetix.scheduler;

import static org.junit.Assert.*;

import com.melnetix.scheduler.service.SchedulerServiceManager;
import com.melnetix.tongServer.bootstrap.KernelStart;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class SchedulerServiceTest {

    private static TimeScheduler scheduler;

    @BeforeClass
    public static void startKernel() throws Exception {
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.scheduler.service.SchedulerServiceManager");
        for (int i = 0; scheduler == null; i++) {
            try {
                // The JNDI binding is the readiness signal; getTimeScheduler is called only after
                // the lookup succeeds.
                new InitialContext().lookup("ms:Services/SchedulerServiceManager");
                scheduler = SchedulerServiceManager.getTimeScheduler();
            } catch (javax.naming.NamingException e) {
                assertTrue("scheduler service not bound", i < 100);
                Thread.sleep(50);
            }
        }
    }

    /** Counts firings, removing its own trigger when told to, or throwing. */
    static class Counter implements Target {
        /**
         * A Vector is used because firings arrive on the scheduler's thread while the test thread
         * reads the list.
         */
        final Vector names = new Vector();
        final CountDownLatch fired;
        final String mode;
        long firstAt;

        Counter(int count, String mode) {
            fired = new CountDownLatch(count);
            this.mode = mode;
        }

        public void targetTriggered(String triggerName) {
            // firstAt is recorded only on the first firing, to measure the initial delay.
            if (names.isEmpty())
                firstAt = System.nanoTime();
            names.add(triggerName);
            fired.countDown();
            if ("remove".equals(mode))
                scheduler.removeTrigger(triggerName);
            if ("throw".equals(mode))
                throw new IllegalStateException("target failure");
        }
    }

    @Test
    public void periodicTriggerFiresAfterItsOffsetRepeatedlyUntilRemoved() throws Exception {
        Counter c = new Counter(3, null);
        long added = System.nanoTime();
        // Per the test name and its checks, 300 is the delay before the first firing, and 40 lets
        // three firings land well within 5 seconds.
        scheduler.addTrigger("periodic", new PeriodicTimeTrigger(300, 40), c);
        assertTrue(c.fired.await(5, TimeUnit.SECONDS));
        scheduler.removeTrigger("periodic");
        // java.util.Timer counts whole milliseconds of the wall clock: allow a few early ones.
        assertTrue(c.firstAt - added >= TimeUnit.MILLISECONDS.toNanos(290));
        assertEquals("periodic", c.names.get(0));
        // The 100 ms wait lets a firing already under way finish; after that the count must stay
        // fixed for 300 ms, about seven periods.
        Thread.sleep(100);
        int count = c.names.size();
        Thread.sleep(300);
        assertEquals(count, c.names.size());
    }

    @Test
    public void targetsThatThrowOrRemoveThemselvesLeaveOtherTriggersRunning() throws Exception {
        Counter thrower = new Counter(2, "throw");
        Counter once = new Counter(1, "remove");
        Counter other = new Counter(1, null);
        // The thrower must fire twice, so an exception from a target does not cancel its own
        // trigger.
        scheduler.addTrigger("thrower", new PeriodicTimeTrigger(0, 20), thrower);
        scheduler.addTrigger("once", new PeriodicTimeTrigger(0, 20), once);
        assertTrue(thrower.fired.await(5, TimeUnit.SECONDS));
        // "other" is added only after the thrower has failed twice, which proves the scheduler
        // still accepts and runs new triggers.
        scheduler.addTrigger("other", new PeriodicTimeTrigger(0, 20), other);
        assertTrue(other.fired.await(5, TimeUnit.SECONDS));
        scheduler.removeTrigger("thrower");
        scheduler.removeTrigger("other");
        // "once" removed itself during its first callback, so it recorded exactly one firing.
        assertEquals(1, once.names.size());
    }
}
