package com.melnetix.webbase.util.hooks;

/**
 * Decides which interceptors take part in a hook chain; without a finder every interceptor does.
 */
public class Hooks {
    private static HookFinder hookFinder;

    public static void setHookFinder(HookFinder finder) {
        hookFinder = finder;
    }

    public static boolean hasHook(Object o, String name) {
        return hookFinder == null || hookFinder.hasHook(o, name);
    }

    /** Tells whether an object implements a hook. */
    public interface HookFinder {
        boolean hasHook(Object o, String name);
    }
}
