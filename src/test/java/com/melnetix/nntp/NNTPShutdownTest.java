/*
 * Starts the same services as the NNTP service test and opens and closes one Client to confirm
 * port 119 accepts connections. It then calls shutdownAllServices and tries to connect up to 100
 * times, 100 ms apart. The test passes on the first refused connection and fails if the port still
 * accepts after all tries.
 */
package com.melnetix.nntp;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.tongServer.manager.loader.KernelLoaderManager;

import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;

public class NNTPShutdownTest {

    @Test
    public void kernelShutdownClosesThePort() throws Exception {
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.tongServer.service.thread.ThreadManager",
                "com.melnetix.tongServer.service.socket.SocketManager",
                "com.melnetix.nntp.service.NNTPManager");
        new NNTPServiceTest.Client().socket.close();
        KernelLoaderManager.shutdownAllServices();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", 119).close();
            } catch (ConnectException e) {
                return;
            }
            Thread.sleep(100);
        }
        fail("port 119 still accepts after shutdown");
    }
}
