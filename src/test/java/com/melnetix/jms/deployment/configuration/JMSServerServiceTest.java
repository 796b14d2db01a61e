/*
 * Starts an in-process ActiveMQ broker and writes a temporary server root whose jmsserver.xml
 * names that broker as a foreign JMS server. It then boots naming and the EJB service so the JMS
 * configuration service reads that file. The tests work through the platform MBean server and
 * JNDI. They check registration and binding, send a message through the bound factory and queue,
 * and add and remove a destination with write-back to the file. They also build factories directly
 * from references and from a server object.
 */
package com.melnetix.jms.deployment.configuration;

import static org.junit.Assert.*;

import com.melnetix.jms.deployment.exception.JMSConfigurationException;
import com.melnetix.jms.deployment.jndi.JMSEntityReference;
import com.melnetix.jms.deployment.jndi.JNDIObjectFactory;
import com.melnetix.jms.deployment.xml.ForeignJMSConnectionFactoryImpl;
import com.melnetix.jms.deployment.xml.ForeignJMSServerImpl;
import com.melnetix.teas.jmx.TeasObjectName;
import com.melnetix.tongServer.bootstrap.KernelStart;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS configuration service as the EjbServiceManager starts it from conf/ejb/teas.properties,
 * with an embedded broker on vm:// as the foreign JMS server.
 */
public class JMSServerServiceTest {

    private static final String URL = "vm://jmstest?create=false";
    /**
     * Signature of createJMSMBean and removeJMSMBean, whose three arguments are all strings.
     */
    private static final String[] SIG = { "java.lang.String", "java.lang.String", "java.lang.String" };
    /**
     * The jmsserver.xml inside the temporary root; read() loads it to see what notifyUpdate wrote.
     */
    private static File conf;
    private static MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

    @BeforeClass
    public static void startServer() throws Exception {
        // The broker must be running before anything connects with create=false; it keeps its
        // messages in memory.
        BrokerService broker = new BrokerService();
        broker.setBrokerName("jmstest");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        File root = Files.createTempDirectory("melnetix").toFile();
        new File(root, "conf/ejb").mkdirs();
        new File(root, "conf/jms").mkdirs();
        Files.copy(new File("server/conf/melnetix.xml").toPath(), new File(root, "conf/melnetix.xml").toPath());
        String teas = new String(Files.readAllBytes(new File("server/conf/ejb/teas.properties").toPath()), "UTF-8");
        // Only the jmx and jms services are listed, so the server starts without jtm and dbm.
        Files.write(new File(root, "conf/ejb/teas.properties").toPath(),
                teas.replace("teas.services=jtm,jmx,dbm,jms", "teas.services=jmx,jms").getBytes("UTF-8"));
        conf = new File(root, "conf/jms/jmsserver.xml");
        // JNDIProperties declares queues Q1 and Q2 in the ActiveMQ JNDI context, so both remote
        // names resolve there; only q1 is configured now, and q2 is added later through the MBean.
        Files.write(conf.toPath(), ("<JMSServer><ForeignJMSServer Name=\"broker\""
                + " InitialContextFactory=\"org.apache.activemq.jndi.ActiveMQInitialContextFactory\""
                + " ConnectionURL=\"" + URL + "\" JNDIProperties=\"queue.Q1=Q1;queue.Q2=Q2\">"
                + "<ForeignJMSConnectionFactory Name=\"cf\" LocalJNDIName=\"jms/CF\" RemoteJNDIName=\"ConnectionFactory\"/>"
                + "<ForeignJMSDestination Name=\"q1\" LocalJNDIName=\"jms/Q1\" RemoteJNDIName=\"Q1\"/>"
                + "</ForeignJMSServer></JMSServer>").getBytes("UTF-8"));
        // The root is set before the services start, so they read the conf files written above.
        System.setProperty("melnetix.root", root.getPath());
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager", "com.melnetix.ejb.service.EjbServiceManager");
    }

    @Test
    public void foreignObjectsAreRegisteredAndBoundAndCarryAMessage() throws Exception {
        // Each configured object gets its own MBean: the service, the server, the factory and the
        // destination.
        assertTrue(mbs.isRegistered(TeasObjectName.jmsserverService()));
        assertTrue(mbs.isRegistered(TeasObjectName.foreignJMSServer("broker")));
        assertTrue(mbs.isRegistered(TeasObjectName.foreignJMSConnectionFactory("cf")));
        assertTrue(mbs.isRegistered(TeasObjectName.foreignJMSDestination("q1")));
        // Each local name resolves, through its remote name, to the broker's factory and queue.
        ConnectionFactory cf = (ConnectionFactory) new InitialContext().lookup("jms/CF");
        Queue queue = (Queue) new InitialContext().lookup("jms/Q1");
        assertEquals("Q1", queue.getQueueName());
        Connection c = cf.createConnection();
        try {
            c.start();
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = s.createConsumer(queue);
            s.createProducer(queue).send(s.createTextMessage("hello"));
            // receive waits up to five seconds; on timeout it returns null and the test fails.
            assertEquals("hello", ((TextMessage) consumer.receive(5000)).getText());
        } finally {
            c.close();
        }
    }

    /** The operations follow the MBean's parameter names: server, type, then the object's name. */
    @Test
    public void adminOperationsAddAndRemoveADestinationAndWriteTheFileBack() throws Exception {
        ObjectName service = TeasObjectName.jmsserverService();
        // Creates an empty destination under server broker. Its names are set by attribute, and
        // once notifyUpdate has run the destination is both in the file and bound under jms/Q2.
        mbs.invoke(service, "createJMSMBean", new Object[] { "broker", "ForeignJMSDestination", "q2" }, SIG);
        ObjectName q2 = TeasObjectName.foreignJMSDestination("q2");
        mbs.setAttribute(q2, new Attribute("RemoteJNDIName", "Q2"));
        mbs.setAttribute(q2, new Attribute("LocalJNDIName", "jms/Q2"));
        mbs.invoke(service, "notifyUpdate", null, null);
        assertTrue(read().contains("LocalJNDIName=\"jms/Q2\""));
        assertEquals("Q2", ((Queue) new InitialContext().lookup("jms/Q2")).getQueueName());
        // Adding a destination adds no server; there is still only the one foreign server.
        assertEquals(1, ((Object[]) mbs.getAttribute(service, "ForeignJMSServers")).length);

        // Unregistering and unbinding are checked before notifyUpdate runs; the file is checked
        // only after it.
        mbs.invoke(service, "removeJMSMBean", new Object[] { "broker", "ForeignJMSDestination", "q2" }, SIG);
        assertFalse(mbs.isRegistered(q2));
        try {
            new InitialContext().lookup("jms/Q2");
            fail();
        } catch (NameNotFoundException e) {
        }
        mbs.invoke(service, "notifyUpdate", null, null);
        assertFalse(read().contains("jms/Q2"));
        // The rewritten file keeps the destination that came from the original file.
        assertTrue(read().contains("LocalJNDIName=\"jms/Q1\""));
        try {
            // An unknown server name is refused. The MBean server wraps the service's
            // JMSConfigurationException in an MBeanException.
            mbs.invoke(service, "createJMSMBean", new Object[] { "nobody", "ForeignJMSDestination", "q3" }, SIG);
            fail();
        } catch (MBeanException e) {
            assertTrue(e.getCause() instanceof JMSConfigurationException);
        }
    }

    /** A reference whose id is not in this JVM's table is looked up from the id alone. */
    @Test
    public void referenceFromAnotherJvmKeepsAProviderUrlWithParameters() throws Exception {
        // Built by hand, this reference carries its whole environment in the address text, in the
        // brace-and-comma form shown.
        Reference ref = new Reference(JMSEntityReference.class.getName(), JNDIObjectFactory.class.getName(), null);
        ref.add(new StringRefAddr(JMSEntityReference.IDENTIFY_NAME, "{java.naming.factory.initial="
                + "org.apache.activemq.jndi.ActiveMQInitialContextFactory, java.naming.provider.url=" + URL
                + ", localJNDIName=jms/X, remoteJNDIName=ConnectionFactory}"));
        Object cf = new JNDIObjectFactory().getObjectInstance(ref, null, null, null);
        // The provider URL, query string included, reaches the factory unchanged.
        assertEquals(URL, ((ActiveMQConnectionFactory) cf).getBrokerURL());

        // A failover URL has a comma inside its parentheses, and the text form also uses commas
        // between entries. This URL must still come through whole, even with no localJNDIName
        // entry.
        String failover = "failover:(" + URL + "," + URL + ")";
        ref = new Reference(JMSEntityReference.class.getName(), JNDIObjectFactory.class.getName(), null);
        ref.add(new StringRefAddr(JMSEntityReference.IDENTIFY_NAME, "{java.naming.factory.initial="
                + "org.apache.activemq.jndi.ActiveMQInitialContextFactory, java.naming.provider.url=" + failover
                + ", remoteJNDIName=ConnectionFactory}"));
        cf = new JNDIObjectFactory().getObjectInstance(ref, null, null, null);
        assertEquals(failover, ((ActiveMQConnectionFactory) cf).getBrokerURL());
    }

    @Test
    public void factoryCredentialsReachTheEnvironmentWithoutJndiProperties() throws Exception {
        // The server object has no JNDIProperties set; the factory's username and password must
        // still appear in the environment it builds, under the standard JNDI security keys.
        ForeignJMSServerImpl server = new ForeignJMSServerImpl();
        server.setInitialContextFactory("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        server.setConnectionURL(URL);
        JForeignJMSConnectionFactory cf = new JForeignJMSConnectionFactory("cf2", new ForeignJMSConnectionFactoryImpl());
        cf.setJMSServer(new JForeignJMSServer(server));
        cf.setUsername("user");
        cf.setPassword("secret");
        assertEquals("user", cf.getEnviroment().get("java.naming.security.principal"));
        assertEquals("secret", cf.getEnviroment().get("java.naming.security.credentials"));
    }

    /**
     * Reads the file again on each call, so it sees what the latest notifyUpdate wrote.
     */
    private static String read() throws Exception {
        return new String(Files.readAllBytes(conf.toPath()), "UTF-8");
    }
}
