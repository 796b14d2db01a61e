/*
 * Callback interface that receives an integer code together with a Throwable.
 */
package com.melnetix.util;

import java.util.EventListener;

public interface ThrowableListener extends EventListener {
    void onThrowable(final int code, final Throwable t);
}
