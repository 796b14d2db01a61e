package com.melnetix.teas_ejb.deployment.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class XmlBindingTest {

	private static String marshal(ColumnNameImpl c) throws IOException {
		StringWriter w = new StringWriter();
		c.marshal(w);
		return w.toString();
	}

	@Test
	public void marshalEscapesAmpersand() throws Exception {
		ColumnNameImpl c = new ColumnNameImpl();
		c.setValue("a&b<c>");
		String xml = marshal(c);
		assertEquals("a&b<c>", ColumnNameImpl.unmarshal(new StringReader(xml)).getValue());
	}

	@Test
	public void maxPoolSizeUnmarshalBuildsMaxPoolSize() throws Exception {
		Object m = MaxPoolSizeImpl.unmarshal(new StringReader("<max-pool-size>5</max-pool-size>"));
		assertTrue(m instanceof MaxPoolSizeImpl);
		assertEquals("5", ((MaxPoolSize) m).getValue());
	}

	@Test
	public void validatingUnmarshalRejectsInvalidDocument() throws Exception {
		String dtd = "<!DOCTYPE connection-factory-jndi-name [<!ELEMENT connection-factory-jndi-name EMPTY>]>";
		try {
			ConnectionFactoryJndiNameImpl.unmarshal(new StringReader(dtd
					+ "<connection-factory-jndi-name>x</connection-factory-jndi-name>"), true);
			fail("invalid document accepted");
		} catch (IOException expected) {
		}
		ConnectionFactoryJndiName ok = ConnectionFactoryJndiNameImpl.unmarshal(new StringReader(dtd
				+ "<connection-factory-jndi-name/>"), true);
		assertEquals("", ok.getValue());
	}

	@Test
	public void nonValidatingUnmarshalReadsNoExternalDtdOrEntities() throws Exception {
		File missing = new File(System.getProperty("java.io.tmpdir"), "absent-" + System.nanoTime() + ".dtd");
		String url = missing.toURI().toString();
		String body = "<initial-context-factory>x</initial-context-factory>";
		assertEquals("x", InitialContextFactoryImpl.unmarshal(new StringReader(
				"<!DOCTYPE initial-context-factory SYSTEM \"" + url + "\">" + body)).getValue());
		assertEquals("x", InitialContextFactoryImpl.unmarshal(new StringReader(
				"<!DOCTYPE initial-context-factory [<!ENTITY % p SYSTEM \"" + url + "\"> %p;]>" + body)).getValue());
		// validation still reads an external DTD
		File dtd = File.createTempFile("icf", ".dtd");
		dtd.deleteOnExit();
		FileWriter fw = new FileWriter(dtd);
		fw.write("<!ELEMENT initial-context-factory (#PCDATA)>");
		fw.close();
		assertEquals("x", InitialContextFactoryImpl.unmarshal(new StringReader(
				"<!DOCTYPE initial-context-factory SYSTEM \"" + dtd.toURI() + "\">" + body), true).getValue());
	}

	@Test
	public void prototypeIsNotSharedByNewInstances() throws Exception {
		ColumnNameImpl proto = new ColumnNameImpl();
		ColumnNameImpl.setPrototype(proto);
		try {
			ColumnNameImpl.unmarshal(new StringReader("<column-name xmlns:a=\"urn:a\">x</column-name>"));
			ColumnNameImpl second = (ColumnNameImpl) ColumnNameImpl.unmarshal(new StringReader("<column-name>y</column-name>"));
			assertEquals("y", second.getValue());
			assertFalse(marshal(second).contains("urn:a"));
			assertFalse(marshal(proto).contains("urn:a"));
		} finally {
			ColumnNameImpl.setPrototype(null);
		}
	}
}
