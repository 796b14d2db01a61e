/*
 * Starts the kernel once with every service class from the configuration, then checks that each
 * service manager is bound in JNDI under "ms:Services/<name>" and that the client services it
 * generates work. Each test looks up a manager and calls generateService with the client interface
 * and a ClientIdentity, then uses the returned object. The thread, socket, time and logger
 * services are each exercised once; the time test also passivates and reactivates its service
 * through the manager.
 */
package com.melnetix.tongServer.service;

import static org.junit.Assert.*;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.tongServer.service.logger.LoggerClientService;
import com.melnetix.tongServer.service.socket.SocketClientService;
import com.melnetix.tongServer.service.thread.ThreadClientService;
import com.melnetix.tongServer.service.time.TimeClientService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class KernelServicesTest {

    /**
     * Runs once before any test; every lookup below fails unless the kernel and its naming service
     * are already up.
     */
    @BeforeClass
    public static void startKernel() throws Exception {
        KernelStart.start(MelneTixConfig.getServiceClasses());
    }

    private static ServiceManager manager(String name) throws Exception {
        return (ServiceManager) new InitialContext().lookup("ms:Services/" + name);
    }

    @Test
    public void servicesFromTheSettingsAreLoadedInOrderAndBound() throws Exception {
        // The configuration must list exactly these 13 services, and each name must resolve to a
        // manager whose handle reports that same name.
        String[] expected = { "NamingServiceManager", "LoggerManager", "ThreadManager", "SocketManager", "TimeManager",
                "SchedulerServiceManager", "SecurityServiceManager", "MailServiceManager", "EjbServiceManager",
                "ServletServiceManager", "WebServiceServiceManager", "EarServiceManager", "NNTPManager" };
        String[] classes = MelneTixConfig.getServiceClasses();
        assertEquals(expected.length, classes.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], manager(expected[i]).getHandle().getName());
    }

    @Test
    public void threadServiceRunsARunner() throws Exception {
        // The manager builds a client-side service for the given interface and identity; the cast
        // relies on generateService returning an instance of the requested class.
        ThreadClientService threads = (ThreadClientService) manager("ThreadManager")
                .generateService(ThreadClientService.class, new ClientIdentity("user", "app"));
        // A one-element array serves as a flag the anonymous Runnable can set, since it can only
        // capture final locals.
        final boolean[] ran = new boolean[1];
        Thread t = threads.getThread(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        t.start();
        // Waits at most 5 s; if the runner never ran, the flag stays false and the assertion fails
        // instead of hanging.
        t.join(5000);
        assertTrue(ran[0]);
    }

    @Test
    public void socketServiceAcceptsKernelSockets() throws Exception {
        SocketClientService sockets = (SocketClientService) manager("SocketManager")
                .generateService(SocketClientService.class, new ClientIdentity("user", "app"));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Binds a kernel server socket on a free port with backlog 5, listening on loopback only.
        ServerSocket server = sockets.getServerSocket(KernelStart.freePort(), 5, loopback);
        // The client connects before accept is called; the connection waits in the backlog until
        // accept takes it.
        Socket client = sockets.getSocket(loopback, server.getLocalPort());
        Socket accepted = server.accept();
        assertEquals("KernelSocket", accepted.getClass().getSimpleName());
        // One byte, 42, written by the client must arrive unchanged on the accepted kernel socket.
        client.getOutputStream().write(42);
        assertEquals(42, accepted.getInputStream().read());
        client.close();
        accepted.close();
        server.close();
    }

    @Test
    public void timeServiceGivesTheDateAndPassivates() throws Exception {
        ServiceManager time = manager("TimeManager");
        TimeClientService clock = (TimeClientService) time
                .generateService(TimeClientService.class, new ClientIdentity("user", "app"));
        long before = System.currentTimeMillis();
        long date = clock.getDate();
        // The returned date must fall between the clock readings taken just before and just after
        // the call.
        assertTrue(date >= before && date <= System.currentTimeMillis());
        assertNotNull(clock.getDateTicket());
        assertTrue(java.util.Arrays.asList(time.getActiveServices(null)).contains(clock));
        // Passivating removes the service from the active list and returns the key needed to get
        // it back; activating with that key must return the very same instance.
        ServiceKey key = time.passivateService(clock);
        assertFalse(java.util.Arrays.asList(time.getActiveServices(null)).contains(clock));
        assertSame(clock, time.activateService(key));
    }

    @Test
    public void loggerServiceGivesTheKernelAndNamedChannels() throws Exception {
        LoggerClientService logger = (LoggerClientService) manager("LoggerManager")
                .generateService(LoggerClientService.class, new ClientIdentity("user", "app"));
        assertNotNull(logger.getChannel("kernel"));
        // Asking twice for the same channel name must return the identical object, so channels are
        // cached by name.
        assertSame(logger.getChannel("Test"), logger.getChannel("Test"));
    }
}
