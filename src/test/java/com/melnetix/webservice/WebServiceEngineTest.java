package com.melnetix.webservice;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.webservice.servlet.DeployServlet;
import com.melnetix.webservice.util.Util;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebServiceEngineTest {

    /** The class the test service runs (no "+" on strings: the library cannot read invokedynamic). */
    public static class Hello {
        public String hello(String name) {
            return "Hello, ".concat(name);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.webservice.service.WebServiceServiceManager");
    }

    private static Object call(String service, String name) throws Exception {
        Call call = (Call) new Service().createCall();
        LocalTransport transport = new LocalTransport(Util.getEngine());
        transport.setRemoteService(service);
        call.setTransport(transport);
        call.setOperationName(new QName("urn:hello", "hello"));
        return call.invoke(new Object[] { name });
    }

    /** A war expanded on disk as the container would give it, with the servlet's config and context. */
    private static ServletConfig config(final File war) {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getRealPath": return new File(war, (String) args[0]).getPath();
                    case "setAttribute": return attributes.put((String) args[0], args[1]);
                    case "getAttribute": return attributes.get(args[0]);
                    case "log": System.out.println(args[0]); return null;
                    default: return null;
                    }
                });
        return (ServletConfig) Proxy.newProxyInstance(ServletConfig.class.getClassLoader(),
                new Class[] { ServletConfig.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getServletContext": return context;
                    case "getServletName": return "DeployServlet";
                    case "getInitParameterNames": return Collections.emptyEnumeration();
                    default: return null;
                    }
                });
    }

    @Test
    public void serviceDeployedByTheDeployServletAnswersASoapCallUntilUndeployed() throws Exception {
        File war = Files.createTempDirectory("helloapp").resolve("hello").toFile();
        new File(war, "WEB-INF").mkdirs();
        Files.write(new File(war, "WEB-INF/deploy.wsdd").toPath(), ("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
                + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
                + "<service name=\"Hello\" provider=\"java:RPC\">"
                + "<parameter name=\"className\" value=\"" + Hello.class.getName() + "\"/>"
                + "<parameter name=\"allowedMethods\" value=\"*\"/></service></deployment>").getBytes("UTF-8"));
        Files.write(new File(war, "WEB-INF/undeploy.wsdd").toPath(), ("<undeployment xmlns=\"http://xml.apache.org/axis/wsdd/\">"
                + "<service name=\"Hello\"/></undeployment>").getBytes("UTF-8"));
        assertTrue(new File("server/bin/server-config.wsdd").exists());

        DeployServlet servlet = new DeployServlet();
        ServletConfig config = config(war);
        servlet.init(config);
        assertEquals("Hello", config.getServletContext().getAttribute("portName"));
        assertEquals(war.getParentFile().getName(), Util.getWebService2Ear().get("Hello"));
        assertEquals("Hello, world", call("Hello", "world"));

        servlet.destroy();
        assertFalse(Util.getWebService2Ear().containsKey("Hello"));
        try {
            call("Hello", "world");
            fail("undeployed");
        } catch (AxisFault expected) {
        }
    }
}
