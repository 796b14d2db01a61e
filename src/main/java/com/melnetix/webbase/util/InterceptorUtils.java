package com.melnetix.webbase.util;

import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.ContextManager;

/**
 * Finds registered modules of the engine.
 */
public final class InterceptorUtils {

    /** The first registered module that is an instance of the class, or null. */
    public static BaseInterceptor getInterceptor(ContextManager cm, Class c) {
        BaseInterceptor[] all = cm.getInterceptors();
        for (int i = 0; i < all.length; i++) {
            if (c.isInstance(all[i])) return all[i];
        }
        return null;
    }
}
