/*
 * Exercises single element classes of the XML binding through their static unmarshal (with or
 * without a validation flag), marshal and setPrototype. The checks cover escaping of special
 * characters in text and attributes, a non-validating parse that never reads an unreachable
 * external DTD or parameter entity, a validating parse that reads and enforces a DTD, and
 * prototypes that stay untouched by the instances built from them. Tests that register a prototype
 * clear it in finally, so later tests build plain instances.
 */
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

	/**
	 * Marshals one element into a string for the round-trip and namespace checks.
	 */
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
		// Only the value after the round trip is checked, not the escaped form written.
		assertEquals("a&b<c>", ColumnNameImpl.unmarshal(new StringReader(xml)).getValue());
	}

	@Test
	public void maxPoolSizeUnmarshalBuildsMaxPoolSize() throws Exception {
		// The static unmarshal is checked to return an instance of the class it is called on.
		Object m = MaxPoolSizeImpl.unmarshal(new StringReader("<max-pool-size>5</max-pool-size>"));
		assertTrue(m instanceof MaxPoolSizeImpl);
		assertEquals("5", ((MaxPoolSize) m).getValue());
	}

	@Test
	public void validatingUnmarshalRejectsInvalidDocument() throws Exception {
		// The internal DTD declares the element EMPTY, so the text x breaks it; the validating
		// unmarshal reports this as IOException.
		String dtd = "<!DOCTYPE connection-factory-jndi-name [<!ELEMENT connection-factory-jndi-name EMPTY>]>";
		try {
			ConnectionFactoryJndiNameImpl.unmarshal(new StringReader(dtd
					+ "<connection-factory-jndi-name>x</connection-factory-jndi-name>"), true);
			fail("invalid document accepted");
		} catch (IOException expected) {
		}
		ConnectionFactoryJndiName ok = ConnectionFactoryJndiNameImpl.unmarshal(new StringReader(dtd
				+ "<connection-factory-jndi-name/>"), true);
		// An empty element gives the value "", not null.
		assertEquals("", ok.getValue());
	}

	@Test
	public void nonValidatingUnmarshalReadsNoExternalDtdOrEntities() throws Exception {
		// The nanoTime suffix names a file that does not exist, so any attempt to fetch it would
		// make the unmarshal fail.
		File missing = new File(System.getProperty("java.io.tmpdir"), "absent-" + System.nanoTime() + ".dtd");
		String url = missing.toURI().toString();
		String body = "<initial-context-factory>x</initial-context-factory>";
		assertEquals("x", InitialContextFactoryImpl.unmarshal(new StringReader(
				"<!DOCTYPE initial-context-factory SYSTEM \"" + url + "\">" + body)).getValue());
		// The parameter entity reference %p would force the parser to read the missing file.
		assertEquals("x", InitialContextFactoryImpl.unmarshal(new StringReader(
				"<!DOCTYPE initial-context-factory [<!ENTITY % p SYSTEM \"" + url + "\"> %p;]>" + body)).getValue());
		// validation still reads an external DTD
		File dtd = File.createTempFile("icf", ".dtd");
		dtd.deleteOnExit();
		FileWriter fw = new FileWriter(dtd);
		fw.write("<!ELEMENT initial-context-factory (#PCDATA)>");
		fw.close();
		// With validation on, the parser must read the declared DTD file, and the PCDATA content x
		// satisfies it.
		assertEquals("x", InitialContextFactoryImpl.unmarshal(new StringReader(
				"<!DOCTYPE initial-context-factory SYSTEM \"" + dtd.toURI() + "\">" + body), true).getValue());
	}

	@Test
	public void prototypeIsNotSharedByNewInstances() throws Exception {
		ColumnNameImpl proto = new ColumnNameImpl();
		ColumnNameImpl.setPrototype(proto);
		try {
			// The namespace declaration in this first document must not carry over to the
			// prototype or to the next instance.
			ColumnNameImpl.unmarshal(new StringReader("<column-name xmlns:a=\"urn:a\">x</column-name>"));
			ColumnNameImpl second = (ColumnNameImpl) ColumnNameImpl.unmarshal(new StringReader("<column-name>y</column-name>"));
			assertEquals("y", second.getValue());
			assertFalse(marshal(second).contains("urn:a"));
			assertFalse(marshal(proto).contains("urn:a"));
		} finally {
			ColumnNameImpl.setPrototype(null);
		}
	}


	/**
	 * Creates a temp file and deletes it at once, giving a well-formed file URL that points to
	 * nothing.
	 */
	private static String missingFileUrl() throws IOException {
		File f = File.createTempFile("xmlbinding", ".dtd");
		f.delete();
		return f.toURI().toString();
	}

	/** (X) A non-validating parse fetches neither an external DTD nor a parameter entity. */
	@Test
	public void externalDtdAndParameterEntitiesAreNotFetched() throws IOException {
		String dtd = "<!DOCTYPE provider-url SYSTEM \"" + missingFileUrl() + "\">";
		ProviderUrl url = ProviderUrlImpl.unmarshal(new StringReader(dtd + "<provider-url>u</provider-url>"));
		assertEquals("u", url.getValue());
		String pe = "<!DOCTYPE provider-url [<!ENTITY % p SYSTEM \"" + missingFileUrl() + "\"> %p;]>";
		url = ProviderUrlImpl.unmarshal(new StringReader(pe + "<provider-url>v</provider-url>"));
		assertEquals("v", url.getValue());
	}

	/** (E) Values holding '&' survive a marshal and unmarshal round trip. */
	@Test
	public void ampersandIsEscapedOnMarshal() throws IOException {
		PrimkeyFieldImpl field = new PrimkeyFieldImpl();
		field.setValue("a&b<c");
		// The id is an attribute, so a double quote is included to test attribute escaping as
		// well.
		field.setId("x&\"y<");
		StringWriter out = new StringWriter();
		field.marshal(out);
		PrimkeyFieldImpl back = (PrimkeyFieldImpl) PrimkeyFieldImpl.unmarshal(new StringReader(out.toString()));
		assertEquals("a&b<c", back.getValue());
		assertEquals("x&\"y<", back.getId());
	}

	/** (P) Clones of a prototype keep their own lists and namespace map. */
	@Test
	public void entityPrototypeIsNotPolluted() throws IOException {
		TeasEntityImpl proto = new TeasEntityImpl();
		TeasEntityImpl.setPrototype(proto);
		try {
			String doc = "<teas-entity xmlns:a=\"urn:a\"><teas-resource><res-ref-name>r</res-ref-name>"
					+ "</teas-resource><teas-resource-env/><teas-ejb-ref/></teas-entity>";
			TeasEntityImpl.unmarshal(new StringReader(doc));
			TeasEntity second = TeasEntityImpl.unmarshal(new StringReader(doc));
			// One item per list, not two, shows that the lists of the second clone do not build up
			// on top of the first.
			assertEquals(1, second.getTeasResourceList().size());
			assertEquals(1, second.getTeasResourceEnvList().size());
			assertEquals(1, second.getTeasEjbRefList().size());
			assertEquals(0, proto.getTeasResourceList().size());
			assertEquals(0, proto.getTeasResourceEnvList().size());
			assertEquals(0, proto.getTeasEjbRefList().size());
			StringWriter out = new StringWriter();
			proto.marshal(out);
			assertFalse(out.toString().contains("urn:a"));
		} finally {
			TeasEntityImpl.setPrototype(null);
		}
	}

	/** (P) A prototype read from a document does not hide the next document's security-domain. */
	@Test
	public void securityPrototypeIsNotPolluted() throws IOException {
		// The prototype itself comes from a document whose security-domain is d0.
		TeasSecurityImpl proto = (TeasSecurityImpl) TeasSecurityImpl.unmarshal(new StringReader(
				"<teas-security><security-domain>d0</security-domain></teas-security>"));
		TeasSecurityImpl.setPrototype(proto);
		try {
			TeasSecurity sec = TeasSecurityImpl.unmarshal(new StringReader(
					"<teas-security xmlns:a=\"urn:a\"><security-domain>d1</security-domain></teas-security>"));
			// The second document's d1 is reported, not the prototype's d0.
			assertEquals("d1", sec.getSecurityDomain().getValue());
			StringWriter out = new StringWriter();
			proto.marshal(out);
			assertFalse(out.toString().contains("urn:a"));
		} finally {
			TeasSecurityImpl.setPrototype(null);
		}
	}

	/** (V) With validation on and no error handler, a document that breaks its DTD is rejected. */
	@Test
	public void validationErrorsAreReported() {
		// The jms-client-id child is not allowed in an element the DTD declares EMPTY.
		String doc = "<!DOCTYPE teas-message-driven-descriptor [<!ELEMENT teas-message-driven-descriptor EMPTY>]>"
				+ "<teas-message-driven-descriptor><jms-client-id>c</jms-client-id></teas-message-driven-descriptor>";
		try {
			TeasMessageDrivenDescriptorImpl.unmarshal(new StringReader(doc), true);
			fail("invalid document accepted");
		} catch (IOException expected) {
		}
	}
}
