/*
 * Tests the naming service started by KernelStart, which default InitialContexts resolve to. A
 * name bound through one context is found from a new one, and also from a context built with the
 * JNP factory and the provider URL held in a system property. Names under "ms:" keep objects that
 * cannot be serialized as the same reference. java:comp/env resolves only after
 * ContainerNamingManager has set a component context for the current thread.
 */
package com.melnetix.naming;

import static org.junit.Assert.*;

import com.melnetix.naming.jndi.ContainerNamingManager;
import com.melnetix.tongServer.bootstrap.KernelStart;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class NamingServiceTest {

    @BeforeClass
    public static void startNaming() throws Exception {
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager");
    }

    @Test
    public void nameBoundInOneContextIsFoundFromANewOneAndThroughThePort() throws Exception {
        // The nested name is bound without creating apps or apps/demo first.
        new InitialContext().bind("apps/demo/greeting", "hello");
        assertEquals("hello", new InitialContext().lookup("apps/demo/greeting"));

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        // The provider URL comes from a system property, which must be set by the time this test
        // runs; this lookup goes through the JNP client factory and not the default context.
        env.put(Context.PROVIDER_URL, System.getProperty(Context.PROVIDER_URL));
        assertEquals("hello", new InitialContext(env).lookup("apps/demo/greeting"));
    }

    @Test
    public void objectsThatCannotBeSerializedStayTheSameObjectInTheServerJvm() throws Exception {
        // A plain Object is not Serializable, so assertSame proves the ms: binding keeps the
        // reference inside this JVM.
        Object service = new Object();
        new InitialContext().bind("ms:Services/Probe", service);
        assertSame(service, new InitialContext().lookup("ms:Services/Probe"));
        // ms:Services is itself a Context, and a relative lookup from it reaches the same binding.
        Context services = (Context) new InitialContext().lookup("ms:Services");
        assertSame(service, services.lookup("Probe"));
    }

    @Test
    public void unknownNameIsNotFound() throws Exception {
        try {
            new InitialContext().lookup("apps/none");
            fail();
        } catch (NameNotFoundException expected) {
        }
    }

    @Test
    public void componentEnvironmentIsReachedThroughJavaCompEnv() throws Exception {
        Context env = ContainerNamingManager.createEnvironmentContext("shop");
        env.bind("jdbc/orders", "ordersDs");
        env.bind("title", "Shop");
        // Until setComponentContext runs on this thread, java:comp/env names are not found, even
        // though the env context already holds bindings.
        try {
            new InitialContext().lookup("java:comp/env/title");
            fail("no component context on this thread yet");
        } catch (NameNotFoundException expected) {
        }
        ContainerNamingManager.setComponentContext(env);
        assertEquals("Shop", new InitialContext().lookup("java:comp/env/title"));
        // Nested names such as jdbc/orders resolve under java:comp/env as well as top-level ones.
        assertEquals("ordersDs", new InitialContext().lookup("java:comp/env/jdbc/orders"));
    }
}
