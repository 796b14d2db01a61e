/*
 * Tests the XML binding classes for jmsserver.xml. A full document is parsed, checked field by
 * field, written, then parsed and written again so that both writes can be compared. Other tests
 * set and clear the static prototypes that parsing draws values from, and write with a declared
 * encoding to streams and files. The rest run each element parser over documents with external
 * DTDs, parameter entities and content their DTD forbids, with validation on and off.
 */
package com.melnetix.jms.deployment.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The JMS XML binding reads a jmsserver.xml and writes it back unchanged.
 */
public class JMSServerXmlTest {

    /**
     * Covers both server kinds and each child element type, with &amp; escapes in attributes so
     * the round trip also covers escaping.
     */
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
        // false turns validation off; the text has no DOCTYPE.
        JMSServer server = JMSServerUnmarshaller.unmarshal(new ByteArrayInputStream(XML.getBytes("UTF-8")), false);
        InternalJMSServer internal = server.getInternalJMSServer();
        assertEquals("jms/IT", ((JMSTopic) internal.getJMSTopicList().get(0)).getJNDIName());
        assertEquals("jms/IQ", ((JMSQueue) internal.getJMSQueueList().get(0)).getJNDIName());
        ForeignJMSServer foreign = (ForeignJMSServer) server.getForeignJMSServerList().get(0);
        // The &amp; entity is decoded on reading.
        assertEquals("vm://b?a=1&b=2", foreign.getConnectionURL());
        assertEquals("jms/CF", ((ForeignJMSConnectionFactory) foreign.getForeignJMSConnectionFactoryList().get(0)).getLocalJNDIName());
        assertEquals("Q1", ((ForeignJMSDestination) foreign.getForeignJMSDestinationList().get(0)).getRemoteJNDIName());

        String written = marshal(server);
        // Comparing write, read, write shows the written form is stable, not that it equals XML
        // byte for byte; the contains check pins one element's exact form.
        assertEquals(written, marshal(JMSServerUnmarshaller.unmarshal(new ByteArrayInputStream(written.getBytes("UTF-8")), false)));
        assertTrue(written, written.contains("<JMSTopic JNDIName=\"jms/IT\"/>"));
    }

    @Test
    public void prototypeLendsValuesButNotItsListsOrParseState() throws Exception {
        // Parsing twice with prototypes set means the second parse would show any list entries or
        // state the first parse left on a prototype.
        ForeignJMSServerImpl foreignProto = (ForeignJMSServerImpl) ForeignJMSServerImpl.unmarshal(new StringReader("<ForeignJMSServer Name=\"t\"/>"));
        JMSConnectionFactoryImpl cfProto = (JMSConnectionFactoryImpl) JMSConnectionFactoryImpl.unmarshal(new StringReader("<JMSConnectionFactory Name=\"t\"/>"));
        ForeignJMSServerImpl.setPrototype(foreignProto);
        JMSConnectionFactoryImpl.setPrototype(cfProto);
        try {
            JMSServerUnmarshaller.unmarshal(new ByteArrayInputStream(XML.getBytes("UTF-8")), false);
            JMSServer server = JMSServerUnmarshaller.unmarshal(new ByteArrayInputStream(XML.getBytes("UTF-8")), false);
            ForeignJMSServer foreign = (ForeignJMSServer) server.getForeignJMSServerList().get(0);
            assertEquals("broker", foreign.getName());
            assertEquals(1, foreign.getForeignJMSConnectionFactoryList().size());
            // The parsed server's factory list has one entry while the prototype's stays empty, so
            // parsing does not add to the prototype's list.
            assertEquals(0, foreignProto.getForeignJMSConnectionFactoryList().size());
            assertEquals("icf", ((JMSConnectionFactory) server.getInternalJMSServer().getJMSConnectionFactoryList().get(0)).getName());
            // These parses declare a namespace on the element; the prototypes marshalled
            // afterwards must not carry that declaration.
            ForeignJMSServerImpl.unmarshal(new StringReader("<ForeignJMSServer xmlns:a=\"urn:a\"/>"));
            JMSConnectionFactoryImpl.unmarshal(new StringReader("<JMSConnectionFactory xmlns:a=\"urn:a\"/>"));
            StringWriter w = new StringWriter();
            foreignProto.marshal(w);
            cfProto.marshal(w);
            assertFalse(w.toString(), w.toString().contains("urn:a"));
        } finally {
            // The prototypes are static, so they are cleared even when an assertion fails, to keep
            // them out of other tests.
            ForeignJMSServerImpl.setPrototype(null);
            JMSConnectionFactoryImpl.setPrototype(null);
        }
    }

    @Test
    public void marshalToStreamOrFileWritesTheDeclaredEncoding() throws Exception {
        ForeignJMSServer foreign = ForeignJMSServerImpl.unmarshal(new StringReader("<ForeignJMSServer Name=\"caf\u00e9\"/>"));
        JMSConnectionFactory cf = JMSConnectionFactoryImpl.unmarshal(new StringReader("<JMSConnectionFactory Name=\"caf\u00e9\"/>"));
        // é exists in ISO-8859-1, so decoding the output as ISO-8859-1 finds the name only where a
        // write used that encoding.
        foreign.setOutputEncoding("ISO-8859-1");
        cf.setOutputEncoding("ISO-8859-1");
        // Each marshal to this file replaces its content, which is copied out right after;
        // appending would give five matches, not four.
        File file = temp(new byte[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        foreign.marshal(out);
        cf.marshal(out);
        foreign.marshal(file);
        out.write(Files.readAllBytes(file.toPath()));
        cf.marshal(file);
        out.write(Files.readAllBytes(file.toPath()));
        // Two stream writes and two file writes give four matches. Split with limit -1 keeps
        // trailing empty parts, so the number of pieces minus one is the count.
        assertEquals(4, new String(out.toByteArray(), "ISO-8859-1").split("Name=\"caf\u00e9\"", -1).length - 1);
    }

    /**
     * One shape for each class's unmarshal(Reader, boolean), so a single loop can call all seven.
     */
    private interface Parser { Object unmarshal(Reader reader, boolean validating) throws IOException; }

    private static final Parser[] PARSERS = { JMSServerImpl::unmarshal, InternalJMSServerImpl::unmarshal,
            JMSConnectionFactoryImpl::unmarshal, JMSQueueImpl::unmarshal, ForeignJMSServerImpl::unmarshal,
            ForeignJMSConnectionFactoryImpl::unmarshal, ForeignJMSDestinationImpl::unmarshal };

    @Test
    public void externalDtdAndParameterEntitiesAreReadOnlyWhenValidating() throws Exception {
        File dtd = temp("<!ELEMENT x EMPTY>".getBytes("UTF-8"));
        // The path of a file that does not exist; the non-validating parses below pass only if
        // they never try to load it.
        String missing = new File(dtd.getPath() + ".missing").toURI().toString();
        for (int i = 0; i < PARSERS.length; i++) {
            PARSERS[i].unmarshal(new StringReader("<!DOCTYPE x SYSTEM \"" + missing + "\"><x/>"), false);
            PARSERS[i].unmarshal(new StringReader("<!DOCTYPE x [<!ENTITY % p SYSTEM \"" + missing + "\"> %p;]><x/>"), false);
            // With validation on, the existing DTD is read and the empty element x matches it.
            PARSERS[i].unmarshal(new StringReader("<!DOCTYPE x SYSTEM \"" + dtd.toURI() + "\"><x/>"), true);
        }
    }

    @Test
    public void validatingParseRejectsADocumentItsDtdForbids() throws Exception {
        for (int i = 0; i < PARSERS.length; i++) {
            try {
                // The inline DTD declares x empty, so the child y is invalid; each parser must
                // report this as an IOException.
                PARSERS[i].unmarshal(new StringReader("<!DOCTYPE x [<!ELEMENT x EMPTY>]><x><y/></x>"), true);
                fail("parser " + i + " accepted an invalid document");
            } catch (IOException expected) {
            }
        }
    }

    private static File temp(byte[] content) throws IOException {
        File file = File.createTempFile("jms", ".xml");
        // Removed when the JVM exits.
        file.deleteOnExit();
        return Files.write(file.toPath(), content).toFile();
    }

    private static String marshal(JMSServer server) throws Exception {
        StringWriter w = new StringWriter();
        server.marshal(w);
        return w.toString();
    }
}
