package com.melnetix.webbase.util;

import com.melnetix.webbase.core.BaseInterceptor;

import java.lang.reflect.Method;

/**
 * Reflection helpers of the engine.
 */
public final class IntrospectionUtils {

    /** True if a class below BaseInterceptor declares a method of this name. */
    public static boolean hasHook(Object obj, String methodName) {
        for (Class c = obj.getClass(); c != null && c != BaseInterceptor.class && c != Object.class; c = c.getSuperclass()) {
            Method[] ms = c.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(methodName)) return true;
            }
        }
        return false;
    }
}
