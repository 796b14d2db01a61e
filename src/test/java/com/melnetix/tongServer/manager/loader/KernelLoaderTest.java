/*
 * Boots the test kernel, loads a naming service whose init throws, and expects loading the mail
 * service, whose dependency failed to initialize, to throw ManagerException.
 */
package com.melnetix.tongServer.manager.loader;

import static org.junit.Assert.fail;

import com.melnetix.mail.service.MailServiceManager;
import com.melnetix.naming.service.NamingServiceManager;
import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.tongServer.manager.ManagerException;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;

import org.junit.Test;

public class KernelLoaderTest {

    /** A naming service whose init fails. */
    public static class FailingNaming extends NamingServiceManager {
        public void init(ServiceMessageMailbox mailbox) throws ServiceManagerException {
            throw new ServiceManagerException("no naming here");
        }
    }

    /**
     * The timeout ends the test if a load hangs waiting on the failed service.
     */
    @Test(timeout = 20000)
    public void aServiceWhoseDependencyFailedToInitializeFailsToLoad() throws Exception {
        KernelStart.start();
        // This load is not expected to throw; only the dependent load is.
        KernelLoaderManager.loadService(FailingNaming.class);
        try {
            KernelLoaderManager.loadService(MailServiceManager.class);
            fail("loaded without its dependency");
        } catch (ManagerException expected) {
        }
    }
}
