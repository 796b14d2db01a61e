/*
 * Starts the server from main. It checks the license file, configures logging and the event
 * listener manager, and starts the kernel and its four managers, each on its own thread. It then
 * loads each configured service class and finally registers a shutdown hook. The static kernel
 * template must exist before the init helpers run, since each one adds its manager to it. A
 * counter listener waits for service init events and fires a single kernel startup complete event.
 * On shutdown the hook stops all services and halts the JVM.
 */
package com.melnetix.tongServer.bootstrap;

import com.pelbevia.MelneTix;
import com.pelbevia.logging.MelneTixLog;
import com.melnetix.earutil.ConstructUCL;
import com.melnetix.naming.interfaces.NamingContext;
import org.objectweb.carol.util.configuration.ConfigurationRepository;
import com.melnetix.tongServer.event.DefautKernelEventListenerManager;
import com.melnetix.tongServer.event.KernelEventListenerManager;
import com.melnetix.tongServer.event.KernelStartupCompleteEvent;
import com.melnetix.tongServer.event.ServiceInitCompleteEvent;
import com.melnetix.tongServer.event.ServiceInitCompleteListener;
import com.melnetix.tongServer.kernel.GlobalVars;
import com.melnetix.tongServer.kernel.Kernel;
import com.melnetix.tongServer.kernel.KernelInitTemplate;
import com.melnetix.tongServer.manager.loader.KernelLoaderManager;
import com.melnetix.tongServer.manager.logger.KernelLoggerManager;
import com.melnetix.tongServer.manager.socket.KernelSocketManager;
import com.melnetix.tongServer.manager.thread.KernelThreadManager;
import com.melnetix.util.LicenseDecoder;

import java.io.File;
import java.security.Permission;

import javax.naming.Context;

public class Bootstrap {
    private static final String LICENSE_FILE = "license.dat";

    private static ShutdownHook shutdownHook;

    public static int startupFlag = 0;

    /**
     * Created in main before any init helper runs; calling a helper earlier would throw
     * NullPointerException.
     */
    private static KernelInitTemplate kernelInitTemplate = null;


    /**
     * Starts the thread manager on a new thread and records it as a critical manager; the three
     * helpers below follow the same pattern.
     */
    private static void initKernelThreadManager() {
        KernelThreadManager ktm = new KernelThreadManager();
        new Thread(ktm).start();
        kernelInitTemplate.addCriticalManager(ktm);
    }

    private static void initKernelLoggerManager() {
        KernelLoggerManager km = new KernelLoggerManager();
        new Thread(km).start();
        kernelInitTemplate.addCriticalManager(km);
    }

    private static void initKernelSocketManager() {
        KernelSocketManager ksm = new KernelSocketManager();
        new Thread(ksm).start();
        kernelInitTemplate.addCriticalManager(ksm);
    }

    private static void initKernelLoaderManager() {
        KernelLoaderManager klm = new KernelLoaderManager();
        new Thread(klm).start();
        kernelInitTemplate.addCriticalManager(klm);
    }

    public static void main(String[] args) {

        if (System.getSecurityManager() == null) {
            // install a security manager that permits everything
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {
                    // allow anything.
                }

                public void checkPermission(Permission perm, Object context) {
                    // allow anything.
                }

            });
        }

        ConstructUCL.createAppExtUCL();

        // 检测授权文件是否有效
        validate();

        // 初始tong web配置日志
        MelneTixLog.getInstance();
        MelneTixLog.configureLog();

        // Must be set before the next call, which fetches the manager through getManager to
        // register the counter.
        KernelEventListenerManager.setManager
                (new DefautKernelEventListenerManager());

        // The expected count is the number of command-line arguments, not the length of the
        // service list read later; with no arguments the first init event already completes the
        // count.
        KernelEventListenerManager.getManager().registerListener
                (new ServiceInitCompleteCounter(args.length));

        Kernel kernel = new Kernel();

        // 是否按值传递
        NamingContext.callByValue = MelneTixConfig.getCallByValue();

        // 初始内核模板
        kernelInitTemplate = new KernelInitTemplate();

        // 初始化内核线程管理器
        initKernelThreadManager();

        // 初始化内核日志管理器
        initKernelLoggerManager();

        // 初始化内核socket管理器
        initKernelSocketManager();

        // 初始化内核加载管理器
        initKernelLoaderManager();

        // 初始化内核的初始化模板
        kernel.registerInitTemplate(kernelInitTemplate);

        // 启动内核线程
        new Thread(kernel).start();

        try {
            // The class loader property is set only when absent, so a value given on the command
            // line is kept; any failure here or in initCarol is printed and startup goes on.
            if (System.getProperty("java.rmi.server.RMIClassLoaderSpi") == null) {
                System.setProperty("java.rmi.server.RMIClassLoaderSpi",
                        "com.melnetix.tongServer.system.MelneTixRMIClassLoader");
            }
            initCarol();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取服务类列表
        String serviceList[] = MelneTixConfig.getServiceClasses();


        // 处理服务类列表中的每一个服务类
        for (int i = 0; i < serviceList.length; i++) {

            Class c;

            // A class that cannot be found is logged and skipped, and the remaining services still
            // load.
            try {
                // 通过反射加载类
                c = Class.forName(serviceList[i]);
            } catch (ClassNotFoundException e) {
                KernelLoggerManager.write(KernelLoggerManager.ERROR,
                        "Can't load Service Manager",
                        e);
                continue;
            }

            // Any Throwable from loading a service is fatal: it is logged, the thread waits about
            // a second, and the JVM exits with status 1 before the shutdown hook is added.
            try {
                // 加载服务类
                KernelLoaderManager.loadService(c);
            } catch (Throwable e) {
                KernelLoggerManager.write(KernelLoggerManager.ERROR,
                        "Bootstrap Failure",
                        e);

                try {
                    Thread.sleep(1000);
                } catch (java.lang.InterruptedException exc) {
                }
                System.exit(1);
            }
        }
        addShutdownHook();

    } // main

    /**
     * 检测授权文件是否有效
     */
    public static void validate() {
        //知否在同路径下存在授权文件
        String lisencePath =
                MelneTixConfig.MELNETIX_ROOT + File.separator + LICENSE_FILE;
        // 检测授权文件是否存在
        if (!(new File(lisencePath)).exists()) {
            // 打印提示信息
            System.out.println("Lisence file not found!!!\n");
            // Blocks until a byte arrives on standard input, or reading fails, then exits with
            // status 1; the two checks below do the same.
            try {
                System.in.read();
            } catch (Exception e) {
            }
            System.exit(1);
        }

        // 实例化授权信息解码器
        LicenseDecoder licenseDecoder = new LicenseDecoder(lisencePath);
        // 取得授权检测结果
        int flag = licenseDecoder.licenseValidate();

        // Going by the messages printed, -1 marks an invalid file and 0 an expired evaluation
        // date; any other value lets startup continue.
        if (flag == -1) {
            System.out.println("Invalid license file!!!");
            try {
                System.in.read();
            } catch (Exception e) {
            }
            System.exit(1);
        }

        if (flag == 0) {
            System.out.println("Evaluation date expired!!!");
            try {
                System.in.read();
            } catch (Exception e) {
            }
            System.exit(1);
        }

        // For a demo build the license end date is printed, but startup continues.
        if (MelneTix.isDemoVersion) {
            System.out.println("  *********************  Notice  *********************");
            System.out.println("    Evaluation  version" + " , expired at " + licenseDecoder.getEndDate());
            System.out.println("  ****************************************************");
        }
    }

    /**
     * The hook is a daemon thread; a failure to register it is logged and printed but does not
     * stop the server.
     */
    static void addShutdownHook() {
        KernelLoggerManager.write(KernelLoggerManager.INFO,
                "Adding shutdown hook");
        shutdownHook = new ShutdownHook();
        shutdownHook.setDaemon(true);
        try {
            Runtime.getRuntime().addShutdownHook(shutdownHook);
            KernelLoggerManager.write(KernelLoggerManager.INFO,
                    "Shutdown hook added");
        } catch(Exception e) {
            KernelLoggerManager.write(KernelLoggerManager.INFO,
                    "Failed to add shutdown hook; ignoring");
            System.out.println
                    ("Failed to add shutdown hook; ignoring");
        }
    }

    public static void initCarol() throws Exception {
        ConfigurationRepository.init();
    }

    private static class ShutdownHook
            extends Thread {
        public ShutdownHook() {
            super("Tongserver Shutdown Hook");
        }

        /**
         * After stopping services, halt ends the JVM at once with status 0, without waiting for
         * any other shutdown hooks still running.
         */
        public void run() {
            shutdown();
            KernelLoggerManager.write(KernelLoggerManager.INFO,
                    "MelneTix Server stopped.");
            Runtime.getRuntime().halt(0);
            System.exit(0);
        }

        public void shutdown() {
            KernelLoggerManager.write(KernelLoggerManager.INFO,
                    "Shutting down Melnetix Server");
            // Set before services stop, so JNDI lookups made while they shut down use this naming
            // factory.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY,
                    "com.melnetix.naming.interfaces.NamingContextFactory");
            // An exception from shutdownAllServices or the three-second sleep is logged, and
            // shutdown still completes.
            try {
                KernelLoaderManager.shutdownAllServices();
                Thread.sleep(3000);
            } catch (Exception e) {
                KernelLoggerManager.write(KernelLoggerManager.ERROR,
                        "Cannot stop services: ", e);
            }
            KernelLoggerManager.write(KernelLoggerManager.INFO,
                    "Shutdown complete");
        }
    }

    /**
     * Filled lazily by the startup thread below, then reused.
     */
    static Class kernelStartupCompleteListenerClass;

    /**
     * Counts service init events and fires the kernel startup complete event once. For example,
     * with two arguments, the first event raises the count to 1 and returns, the second reaches 2
     * and fires, and any later event returns at once because hasFired is set.
     */
    static class ServiceInitCompleteCounter
            implements ServiceInitCompleteListener {
        int m_totalServices;
        int m_currentServices;
        boolean hasFired;

        ServiceInitCompleteCounter(int total) {
            m_totalServices = total;
        }

        public void onServiceInitComplete(ServiceInitCompleteEvent event) {
            if (hasFired) {
                return;
            }
            m_currentServices += 1;
            if (m_currentServices < m_totalServices) {
                return;
            }
            // The event is fired on its own thread, so listeners run outside this callback;
            // hasFired and the global flag are set right after the thread starts, possibly before
            // listeners finish.
            new Thread(new Runnable() {
                public void run() {
                    KernelEventListenerManager.getManager().fireEvent
                            (kernelStartupCompleteListenerClass == null ?
                                    (kernelStartupCompleteListenerClass =
                                            classForName("com.melnetix.tongServer.event.KernelStartupCompleteListener")) :
                                    kernelStartupCompleteListenerClass,
                                    new KernelStartupCompleteEvent(this));
                }
            },
                    "KernelStartupComplete")
                    .start();
            hasFired = true;

            GlobalVars.kernelStartupCompleted = true;
        }
    }


    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the caller inside
     * Runnable.run need not catch it.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
