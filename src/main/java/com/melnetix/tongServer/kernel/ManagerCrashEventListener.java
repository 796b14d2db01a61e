/*
 * Forwards a crash report, with its manager and error, to the owning Kernel's haltSystem, which
 * shuts down the critical managers and exits the process.
 */
package com.melnetix.tongServer.kernel;

import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.ManagerError;

import java.util.EventListener;

/**
 * 关键模块出错事件监听器
 *
 */
public class ManagerCrashEventListener implements EventListener {
    /**
     * 内核对象<br>
     */
    private Kernel kernel = null;

    protected ManagerCrashEventListener(Kernel kernel) {
        this.kernel = kernel;
    }

    public void managerCrash(KernelManager km, ManagerError e) {
        kernel.haltSystem(km, e);
    }
}
