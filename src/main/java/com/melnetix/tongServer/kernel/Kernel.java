/*
 * Watches the critical managers of a single registered KernelInitTemplate and stops the process
 * when one of them crashes. registerInitTemplate stores the template statically and attaches a
 * crash listener to each critical manager; that listener calls haltSystem, which clears the
 * working flag, shuts down every critical manager, waits until none has queued work, and exits
 * with status 1. run keeps a thread alive while the flag holds.
 */
package com.melnetix.tongServer.kernel;

import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.ManagerError;
import com.melnetix.tongServer.manager.logger.KernelLoggerManager;

import java.util.Enumeration;

/**
 * 内核类，注册关键模块并在关键模块出错时停止系统
 *
 */
public class Kernel implements Runnable {
    /**
     *  模块初始化模板类
     * 
     */
    private static KernelInitTemplate kernelInitTemplate = null;

    /**
     * 标识服务能否正常工作,以便处理相应的服务
     */
    private boolean workingFine;

    /**
     * 构造方法
     */
    public Kernel() {
        KernelLoggerManager
                .write(KernelLoggerManager.INFO, "created"); //$NON-NLS-1$
    }

    /**
     * 注册模块的初始化模板类,设置内核是否正常工作
     */
    public void registerInitTemplate(KernelInitTemplate initTemplate)
            throws KernelError {
        // The template field is static, so a second registration fails even on a new Kernel
        // instance.
        if (kernelInitTemplate != null) {
            throw new KernelError("Kernel already initialized"); //$NON-NLS-1$
        }
        kernelInitTemplate = initTemplate;
        // If run starts before this flag is set, it exits at once.
        workingFine = true;

        Enumeration criticalManagers = kernelInitTemplate
                .getCriticalManagers();
        while (criticalManagers.hasMoreElements()) {
            KernelManager manager = (KernelManager) criticalManagers
                    .nextElement();
            manager
                    .addManagerCrashEventListener(new ManagerCrashEventListener(
                            this));
        }
    }

    /**
     * 停止系统
     * 
     * @param manager
     *            关键的模块
     * @param exception
     *            执行过程中的异常
     */
    protected void haltSystem(KernelManager manager, ManagerError exception) {
        workingFine = false;
        KernelLoggerManager.write(KernelLoggerManager.CRITICAL, manager
                .getName()
                + " has died.", exception); //$NON-NLS-1$

        Enumeration criticalManagers = kernelInitTemplate
                .getCriticalManagers();
        while (criticalManagers.hasMoreElements()) {
            KernelManager km = (KernelManager) criticalManagers.nextElement();
            km.shutdown();
        }

        // 等待关键模块完成手上的工作
        boolean isWorkingManager = true;

        // Repeats without sleeping, re-reading the managers each round, until none reports queued
        // work.
        while (isWorkingManager) {
            isWorkingManager = false;
            criticalManagers = kernelInitTemplate.getCriticalManagers();

            while (criticalManagers.hasMoreElements()) {
                KernelManager km = (KernelManager) criticalManagers
                        .nextElement();

                if (km.hasWorkInQueue()) {
                    isWorkingManager = true;
                }
            }
        }

        // Status 1 ends the JVM, so this call does not return.
        System.exit(1);
    }

    /**
     * 线程运行方法
     */
    public void run() {
        while (workingFine) {
            try {
                // 300000 ms is five minutes. An interrupt is logged and the loop continues, so
                // interruption alone does not stop the thread.
                Thread.sleep(300000);
            } catch (InterruptedException e) {
                KernelLoggerManager.write(KernelLoggerManager.WARNING,
                        "Thread Interrupted", e); //$NON-NLS-1$
            }
        }

        KernelLoggerManager.write(KernelLoggerManager.CRITICAL,
                "STOPPED"); //$NON-NLS-1$
    }
}
