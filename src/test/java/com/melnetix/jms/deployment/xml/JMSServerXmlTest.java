package com.melnetix.jms.deployment.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The JMS XML binding reads a jmsserver.xml and writes it back unchanged.
 */
public class JMSServerXmlTest {

    private static final String XML = "<JMSServer>"
            + "<InternalJMSServer Name=\"internal\" Service=\"jms\" Targets=\"all\">"
            + "<JMSConnectionFactory Name=\"icf\" JNDIName=\"jms/ICF\"/><JMSQueue JNDIName=\"jms/IQ\"/>"
            + "<JMSTopic JNDIName=\"jms/IT\"/></InternalJMSServer>"
            + "<ForeignJMSServer Name=\"broker\" ConnectionURL=\"vm://b?a=1&amp;b=2\" JNDIProperties=\"queue.Q1=Q1\">"
            + "<ForeignJMSConnectionFactory Name=\"cf\" LocalJNDIName=\"jms/CF\" RemoteJNDIName=\"ConnectionFactory\" UserName=\"u\" Password=\"p&amp;w\"/>"
            + "<ForeignJMSDestination Name=\"q1\" LocalJNDIName=\"jms/Q1\" RemoteJNDIName=\"Q1\"/>"
            + "</ForeignJMSServer></JMSServer>";

    @Test
    public void jmsServerRoundTrips() throws Exception {
        JMSServer server = JMSServerUnmarshaller.unmarshal(new ByteArrayInputStream(XML.getBytes("UTF-8")), false);
        InternalJMSServer internal = server.getInternalJMSServer();
        assertEquals("jms/IT", ((JMSTopic) internal.getJMSTopicList().get(0)).getJNDIName());
        assertEquals("jms/IQ", ((JMSQueue) internal.getJMSQueueList().get(0)).getJNDIName());
        ForeignJMSServer foreign = (ForeignJMSServer) server.getForeignJMSServerList().get(0);
        assertEquals("vm://b?a=1&b=2", foreign.getConnectionURL());
        assertEquals("jms/CF", ((ForeignJMSConnectionFactory) foreign.getForeignJMSConnectionFactoryList().get(0)).getLocalJNDIName());
        assertEquals("Q1", ((ForeignJMSDestination) foreign.getForeignJMSDestinationList().get(0)).getRemoteJNDIName());

        String written = marshal(server);
        assertEquals(written, marshal(JMSServerUnmarshaller.unmarshal(new ByteArrayInputStream(written.getBytes("UTF-8")), false)));
        assertTrue(written, written.contains("<JMSTopic JNDIName=\"jms/IT\"/>"));
    }

    private static String marshal(JMSServer server) throws Exception {
        StringWriter w = new StringWriter();
        server.marshal(w);
        return w.toString();
    }
}
