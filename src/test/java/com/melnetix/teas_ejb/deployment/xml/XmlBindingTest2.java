package com.melnetix.teas_ejb.deployment.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class XmlBindingTest2 {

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
		TeasSecurityImpl proto = (TeasSecurityImpl) TeasSecurityImpl.unmarshal(new StringReader(
				"<teas-security><security-domain>d0</security-domain></teas-security>"));
		TeasSecurityImpl.setPrototype(proto);
		try {
			TeasSecurity sec = TeasSecurityImpl.unmarshal(new StringReader(
					"<teas-security xmlns:a=\"urn:a\"><security-domain>d1</security-domain></teas-security>"));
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
		String doc = "<!DOCTYPE teas-message-driven-descriptor [<!ELEMENT teas-message-driven-descriptor EMPTY>]>"
				+ "<teas-message-driven-descriptor><jms-client-id>c</jms-client-id></teas-message-driven-descriptor>";
		try {
			TeasMessageDrivenDescriptorImpl.unmarshal(new StringReader(doc), true);
			fail("invalid document accepted");
		} catch (IOException expected) {
		}
	}
}
