/*
 * Starts the naming, logger and web-service kernel services once, then tests the web service
 * engine two ways. The first deploys wars with a started servlet service and calls them over HTTP.
 * The second runs DeployServlet directly against proxy-built servlet objects and calls the service
 * through an Axis LocalTransport bound to Util.getEngine(). war() writes the deploy and undeploy
 * descriptors both paths use. Util.getEngine() and the service-to-ear map returned by
 * Util.getWebService2Ear() belong to the engine that Util exposes, not to a single test.
 */
package com.melnetix.webservice;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.servlet.ServletPub;
import com.melnetix.webservice.servlet.DeployServlet;
import com.melnetix.webservice.servlet.TransportServlet;
import com.melnetix.webservice.util.Util;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.tools.ToolProvider;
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

    /**
     * Sends the call to the engine inside this JVM. The service is picked by name through
     * setRemoteService, with no HTTP involved.
     */
    private static Object call(String service, String name) throws Exception {
        Call call = (Call) new Service().createCall();
        LocalTransport transport = new LocalTransport(Util.getEngine());
        transport.setRemoteService(service);
        call.setTransport(transport);
        call.setOperationName(new QName("urn:hello", "hello"));
        return call.invoke(new Object[] { name });
    }

    /**
     * Sends a real HTTP call to the endpoint URL, so the request passes through the servlet
     * service and TransportServlet.
     */
    private static Object callOverHttp(String url, String operation, Object arg) throws Exception {
        Call call = (Call) new Service().createCall();
        call.setTargetEndpointAddress(url);
        call.setOperationName(new QName("urn:hello", operation));
        return call.invoke(new Object[] { arg });
    }

    /** A war expanded on disk as the container would give it, with the servlet's config and context. */
    private static ServletConfig config(final File war) {
        // Backs setAttribute and getAttribute, so what DeployServlet stores, such as portName, can
        // be read back.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    // Paths resolve under the war directory: "/WEB-INF/deploy.wsdd" becomes that
                    // file inside war. Every method not listed returns null.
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
                    // An empty enumeration rather than null, so a loop over the init parameter
                    // names finds none.
                    case "getInitParameterNames": return Collections.emptyEnumeration();
                    default: return null;
                    }
                });
    }

    /** A war expanded on disk with the descriptors that deploy and undeploy the class as the named service. */
    private static File war(String service, String className) throws Exception {
        // The war is a directory named "hello" inside a fresh temporary directory. The serverless
        // test expects the service to map to that parent directory's name.
        File war = Files.createTempDirectory("helloapp").resolve("hello").toFile();
        new File(war, "WEB-INF").mkdirs();
        // The service name and class name are inserted into the XML as given.
        Files.write(new File(war, "WEB-INF/deploy.wsdd").toPath(), ("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
                + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
                + "<service name=\"" + service + "\" provider=\"java:RPC\">"
                + "<parameter name=\"className\" value=\"" + className + "\"/>"
                + "<parameter name=\"allowedMethods\" value=\"*\"/></service></deployment>").getBytes("UTF-8"));
        Files.write(new File(war, "WEB-INF/undeploy.wsdd").toPath(), ("<undeployment xmlns=\"http://xml.apache.org/axis/wsdd/\">"
                + "<service name=\"" + service + "\"/></undeployment>").getBytes("UTF-8"));
        return war;
    }

    @Test
    public void serviceOfAWebApplicationAnswersSoapCallsAndItsWsdlOverHttp() throws Exception {
        // The servlet service is started only for this test, on top of the services started in
        // start().
        KernelStart.start("com.melnetix.servlet.service.ServletServiceManager");
        File war = war("Calc", "calc.Calc");
        File src = new File(war, "Calc.java");
        // Uses concat instead of "+", like Hello, and compiles into the war's WEB-INF/classes.
        Files.write(src.toPath(), "package calc; public class Calc { public String hello(String n) { return \"Hello, \".concat(n); } public int twice(int n) { return 2 * n; } }".getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", new File(war, "WEB-INF/classes").getPath(), src.getPath()));
        Files.write(new File(war, "WEB-INF/web.xml").toPath(), ("<web-app><servlet><servlet-name>DeployServlet</servlet-name>"
                + "<servlet-class>" + DeployServlet.class.getName() + "</servlet-class><load-on-startup>1</load-on-startup></servlet>"
                + "<servlet><servlet-name>TransportServlet</servlet-name><servlet-class>" + TransportServlet.class.getName() + "</servlet-class></servlet>"
                + "<servlet-mapping><servlet-name>TransportServlet</servlet-name><url-pattern>/webservice/*</url-pattern></servlet-mapping>"
                + "</web-app>").getBytes("UTF-8"));
        // App calc gets HTTP connection m1 on a free port, and channel c1 binds it to /calc on
        // that connection.
        int port = KernelStart.freePort();
        ServletPub pub = new ServletPub();
        pub.addApp("calc", war.getPath(), "calc", null, null, null, null, null, null);
        pub.addConnection("calc", "m1", "http", "" + port, null, null, null, null, null, null, null, null, null);
        pub.addChannel("calc", "c1", "m1", "/calc");
        pub.enableChannel("c1");
        pub.startApp("calc");
        // A second application with its own class of the same name, whose service the ?wsdl below lists.
        File other = war("Calc2", "calc.Calc");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", new File(other, "WEB-INF/classes").getPath(), src.getPath()));
        // Same web.xml, so the second app's DeployServlet deploys Calc2 from its own copy of
        // calc.Calc.
        Files.copy(new File(war, "WEB-INF/web.xml").toPath(), new File(other, "WEB-INF/web.xml").toPath());
        pub.addApp("calc2", other.getPath(), "calc2", null, null, null, null, null, null);
        // A second channel on the same connection m1, under /calc2.
        pub.addChannel("calc2", "c2", "m1", "/calc2");
        pub.enableChannel("c2");
        pub.startApp("calc2");

        String url = "http://127.0.0.1:" + port + "/calc/webservice/Calc";
        assertEquals("Hello, web", callOverHttp(url, "hello", "web"));
        // The int 21 must come back as 42, boxed as an Integer.
        assertEquals(42, callOverHttp(url, "twice", 21));
        try {
            // A string for the int parameter must come back as a fault saying "Bad types".
            callOverHttp(url, "twice", "many");
            fail("a wrong argument");
        } catch (AxisFault expected) {
            assertTrue(expected.getFaultString(), expected.getFaultString().contains("Bad types"));
        }
        // Appending ?wsdl to the service URL must return a WSDL that lists the twice operation.
        String wsdl = new String(new URL(url + "?wsdl").openStream().readAllBytes(), "UTF-8");
        assertTrue(wsdl, wsdl.contains("wsdl:definitions") && wsdl.contains("twice"));
        assertEquals(42, callOverHttp("http://127.0.0.1:" + port + "/calc2/webservice/Calc2", "twice", 21));
    }

    @Test
    public void serviceDeployedByTheDeployServletAnswersASoapCallUntilUndeployed() throws Exception {
        File war = war("Hello", Hello.class.getName());
        // Requires the working directory to contain server/bin/server-config.wsdd.
        assertTrue(new File("server/bin/server-config.wsdd").exists());

        DeployServlet servlet = new DeployServlet();
        ServletConfig config = config(war);
        // init must deploy the service. portName must equal the service name, and the service must
        // map to the name of the war's parent directory.
        servlet.init(config);
        assertEquals("Hello", config.getServletContext().getAttribute("portName"));
        assertEquals(war.getParentFile().getName(), Util.getWebService2Ear().get("Hello"));
        assertEquals("Hello, world", call("Hello", "world"));

        // destroy must undeploy the service and remove its mapping, after which a local call fails
        // with an AxisFault.
        servlet.destroy();
        assertFalse(Util.getWebService2Ear().containsKey("Hello"));
        try {
            call("Hello", "world");
            fail("undeployed");
        } catch (AxisFault expected) {
        }
    }
}
