/*
 * Boots the kernel at most once per JVM behind a static flag, then loads each named service class
 * and polls its mailbox until it is initialized. Later calls skip the boot and only load services.
 * The boot sets the naming URL and RMI class loader properties, installs a security manager if
 * none is set, starts four managers and the kernel on their own threads, and then initializes
 * Carol.
 */
package com.melnetix.tongServer.bootstrap;

import com.melnetix.naming.interfaces.NamingContext;
import com.melnetix.tongServer.event.DefautKernelEventListenerManager;
import com.melnetix.tongServer.event.KernelEventListenerManager;
import com.melnetix.tongServer.kernel.Kernel;
import com.melnetix.tongServer.kernel.KernelInitTemplate;
import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.loader.KernelLoaderManager;
import com.melnetix.tongServer.manager.logger.KernelLoggerManager;
import com.melnetix.tongServer.manager.socket.KernelSocketManager;
import com.melnetix.tongServer.manager.thread.KernelThreadManager;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.pelbevia.logging.MelneTixLog;

import java.net.ServerSocket;
import java.security.Permission;

/**
 * Starts the kernel in a test JVM the way Bootstrap.main does after the licence check, then loads
 * the service classes a test names. One kernel per JVM.
 */
public class KernelStart {

    /**
     * Set before booting, so a boot that throws part way is not tried again by later calls.
     */
    private static boolean started;

    public static synchronized void start(String... serviceClasses) throws Exception {
        if (!started) {
            started = true;
            // The naming provider URL uses a port free at the time of the call.
            System.setProperty("java.naming.provider.url", "localhost:" + freePort());
            if (System.getSecurityManager() == null) {
                // Its checks pass every permission; it is installed only when no security manager
                // is set.
                System.setSecurityManager(new SecurityManager() {
                    public void checkPermission(Permission perm) {
                    }

                    public void checkPermission(Permission perm, Object context) {
                    }
                });
            }
            MelneTixLog.getInstance();
            MelneTixLog.configureLog();
            KernelEventListenerManager.setManager(new DefautKernelEventListenerManager());
            KernelEventListenerManager.getManager().registerListener(new Bootstrap.ServiceInitCompleteCounter(0));
            Kernel kernel = new Kernel();
            NamingContext.callByValue = MelneTixConfig.getCallByValue();
            KernelInitTemplate template = new KernelInitTemplate();
            KernelManager[] managers = { new KernelThreadManager(), new KernelLoggerManager(),
                    new KernelSocketManager(), new KernelLoaderManager() };
            // Each manager runs on its own thread and is registered as critical with the init
            // template.
            for (int i = 0; i < managers.length; i++) {
                new Thread(managers[i]).start();
                template.addCriticalManager(managers[i]);
            }
            kernel.registerInitTemplate(template);
            new Thread(kernel).start();
            // Set before initCarol, so the RMI setup that follows can see it.
            System.setProperty("java.rmi.server.RMIClassLoaderSpi",
                    "com.melnetix.tongServer.system.MelneTixRMIClassLoader");
            try {
                // A failure here is printed, not thrown, so start still returns and services can
                // still be loaded.
                Bootstrap.initCarol();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < serviceClasses.length; i++) {
            ServiceMessageMailbox mailbox = KernelLoaderManager.loadService(Class.forName(serviceClasses[i]));
            // Polls at most 300 times, 100 ms apart, so about 30 s, then moves on even if the
            // service is still not initialized.
            for (int wait = 0; !mailbox.isInitialized() && wait < 300; wait++)
                Thread.sleep(100);
        }
    }

    /**
     * Binding port 0 makes the system pick a free port, which is read and then released.
     */
    public static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
