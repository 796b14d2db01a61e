package com.melnetix.security.context;

/**
 * SecurityCurrent class.
 */
public class SecurityCurrent {
    

    /**
     * The ThreadLocal to be used for caching the SecurityContext.
     */
    private static InheritableThreadLocal threadSecurityContext = new InheritableThreadLocal();

    /**
     * Gets the current callers security context.
     */
    public static SecurityContext getSecurityContext()  {
        return (SecurityContext) threadSecurityContext.get();
    }

    /**
     * Sets the current callers security context.
     * @param sc the security context
     */
    public static void setSecurityContext(SecurityContext sc) {
       threadSecurityContext.set(sc);
    }

    /**
     * Clear the current identity for this thread.
     */
    public static void clear() {
        threadSecurityContext.set(null);
    }
}
