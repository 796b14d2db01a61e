/*
 * Writes an ejb-jar.xml and a teas-ejb-jar.xml, kept as constant strings, into a temporary jar or
 * folder and loads them with DeploymentDescLoader.load and the test's class loader. Every class
 * named in the XML is a nested type of this test, and the names are built from P. The vendor file
 * maps Calc, Account and Listener, while Cart has no vendor entry. The refusal test derives each
 * broken input from EJB_JAR by a single string replacement, so that input differs from the valid
 * module in one place only.
 */
package com.melnetix.teas_ejb.deployment.api;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melnetix.teas_ejb.deployment.xml.TeasEjbJarImpl;

/**
 * Reads the descriptors of a test module (a stateless, a stateful, an entity and a message-driven
 * bean) through DeploymentDescLoader, round-trips its vendor file through the binding, and checks
 * that broken descriptors give DeploymentDescException.
 */
public class DeploymentDescLoaderTest {

	/**
	 * Each test gets a fresh folder that is deleted afterwards; jar() and the folder checks create
	 * their files here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public interface Home extends javax.ejb.EJBHome {
	}

	/**
	 * Only this interface declares methods: the two work overloads and other let the test tell a
	 * name-and-parameters match from a name match and from the "*" match.
	 */
	public interface Remote extends javax.ejb.EJBObject {
		void work(String s);

		void work(int i);

		void other();
	}

	public interface LocalHome extends javax.ejb.EJBLocalHome {
	}

	public interface Local extends javax.ejb.EJBLocalObject {
	}

	/**
	 * Serves as the ejb-class of all four beans, so the loader must be able to load it; the
	 * no.Such case shows what happens when it cannot.
	 */
	public static class Bean {
	}

	/**
	 * Binary-name prefix of the nested types, for example
	 * "com.melnetix.teas_ejb.deployment.api.DeploymentDescLoaderTest$", so P + "Home" is the name
	 * Class.forName expects for the nested Home.
	 */
	private static final String P = DeploymentDescLoaderTest.class.getName() + "$";

	/**
	 * Home, remote and bean class shared by the session beans Calc and Cart.
	 */
	private static final String CLASSES = "<home>" + P + "Home</home><remote>" + P + "Remote</remote><ejb-class>" + P
			+ "Bean</ejb-class>";

	/**
	 * Calc carries one of each environment element. ejb/Cart is resolved by ejb-link, while
	 * ejb/Far has no link and takes its JNDI name from the vendor file. The untyped
	 * "ejb10-properties/mode" entry shows up later as the property "mode". All three
	 * container-transaction elements name Calc, each more specific than the one before.
	 */
	private static final String EJB_JAR = "<ejb-jar><enterprise-beans>"
			+ "<session><display-name>Calculator</display-name><ejb-name>Calc</ejb-name>" + CLASSES
			+ "<local-home>" + P + "LocalHome</local-home><local>" + P + "Local</local>"
			+ "<session-type>Stateless</session-type><transaction-type>Container</transaction-type>"
			+ "<env-entry><env-entry-name>max</env-entry-name><env-entry-type>java.lang.Integer</env-entry-type>"
			+ "<env-entry-value>5</env-entry-value></env-entry>"
			+ "<env-entry><env-entry-name>ejb10-properties/mode</env-entry-name><env-entry-value>fast</env-entry-value></env-entry>"
			+ "<ejb-ref><ejb-ref-name>ejb/Cart</ejb-ref-name><ejb-link>Cart</ejb-link></ejb-ref>"
			+ "<ejb-ref><ejb-ref-name>ejb/Far</ejb-ref-name></ejb-ref>"
			+ "<ejb-local-ref><ejb-ref-name>ejb/Acct</ejb-ref-name><ejb-link>Account</ejb-link></ejb-local-ref>"
			+ "<resource-ref><res-ref-name>jdbc/Db</res-ref-name><res-type>javax.sql.DataSource</res-type></resource-ref>"
			+ "<resource-env-ref><resource-env-ref-name>jms/Q</resource-env-ref-name>"
			+ "<resource-env-ref-type>javax.jms.Queue</resource-env-ref-type></resource-env-ref>"
			+ "<security-identity><run-as><role-name>admin</role-name></run-as></security-identity></session>"
			+ "<session><ejb-name>Cart</ejb-name>" + CLASSES
			+ "<session-type>Stateful</session-type><transaction-type>Bean</transaction-type></session>"
			+ "<entity><ejb-name>Account</ejb-name><local-home>" + P + "LocalHome</local-home><local>" + P
			+ "Local</local><ejb-class>" + P + "Bean</ejb-class><persistence-type>Bean</persistence-type></entity>"
			+ "<message-driven><ejb-name>Listener</ejb-name><ejb-class>" + P + "Bean</ejb-class>"
			+ "<transaction-type>Container</transaction-type><message-selector>x = 1</message-selector>"
			+ "<message-driven-destination><destination-type>javax.jms.Topic</destination-type>"
			+ "<subscription-durability>Durable</subscription-durability></message-driven-destination></message-driven>"
			+ "</enterprise-beans><assembly-descriptor>"
			+ tx("<method-name>*</method-name>", "Supports") + tx("<method-name>work</method-name>", "RequiresNew")
			+ tx("<method-name>work</method-name><method-params><method-param>int</method-param></method-params>", "Never")
			+ "</assembly-descriptor></ejb-jar>";

	/**
	 * The newlines between elements are whitespace that the round-trip test strips before
	 * comparing. Account gets the JNDI name AccountHome, which Calc's local ref resolves to.
	 */
	private static final String TEAS_EJB_JAR = "<teas-ejb-jar>\n<teas-session><ejb-name>Calc</ejb-name>"
			+ "<jndi-name>CalcHome</jndi-name><min-pool-size>2</min-pool-size><max-pool-size>8</max-pool-size>\n"
			+ "<teas-resource><res-ref-name>jdbc/Db</res-ref-name><jndi-name>jdbc/MainDS</jndi-name></teas-resource>"
			+ "<teas-resource-env><resource-env-ref-name>jms/Q</resource-env-ref-name><jndi-name>queue/Orders</jndi-name>"
			+ "</teas-resource-env><teas-ejb-ref><ejb-ref-name>ejb/Far</ejb-ref-name><jndi-name>FarHome</jndi-name>"
			+ "</teas-ejb-ref><session-timeout>30</session-timeout></teas-session>\n"
			+ "<teas-entity><ejb-name>Account</ejb-name><jndi-name>AccountHome</jndi-name><shared>false</shared>"
			+ "<max-pool-size>9</max-pool-size><max-cache-size>50</max-cache-size><min-cache-size>5</min-cache-size>"
			+ "<is-strict>true</is-strict></teas-entity>\n"
			+ "<teas-message-driven><ejb-name>Listener</ejb-name><teas-message-driven-descriptor>"
			+ "<destination-jndi-name>topic/News</destination-jndi-name><connection-factory-jndi-name>TCF"
			+ "</connection-factory-jndi-name><teas-message-driven-pool><max-beans-in-free-pool>3</max-beans-in-free-pool>"
			+ "<initial-beans-in-free-pool>2</initial-beans-in-free-pool></teas-message-driven-pool>"
			+ "<jms-client-id>news</jms-client-id></teas-message-driven-descriptor></teas-message-driven>\n"
			+ "<teas-security><security-domain>other</security-domain></teas-security></teas-ejb-jar>";

	/**
	 * Wraps a method element of Calc with a trans-attribute; tx("<method-name>*</method-name>",
	 * "Supports") covers every method of Calc.
	 */
	private static String tx(String method, String attribute) {
		return "<container-transaction><method><ejb-name>Calc</ejb-name>" + method + "</method><trans-attribute>"
				+ attribute + "</trans-attribute></container-transaction>";
	}

	/**
	 * Writes both descriptors as META-INF entries of a new zip file and returns its path, since
	 * load takes a path string.
	 */
	private String jar(String ejbJar, String teasEjbJar) throws Exception {
		File jar = tmp.newFile();
		// try-with-resources closes the zip stream, which writes the central directory before load
		// reads the file.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("META-INF/ejb-jar.xml"));
			out.write(ejbJar.getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("META-INF/teas-ejb-jar.xml"));
			out.write(teasEjbJar.getBytes("UTF-8"));
		}
		return jar.getPath();
	}

	@Test
	public void readsModuleDescriptors() throws Exception {
		// The test's class loader is passed so the nested classes named in the XML can be
		// resolved.
		DeploymentDesc dd = DeploymentDescLoader.load(jar(EJB_JAR, TEAS_EJB_JAR), getClass().getClassLoader());
		assertEquals("other", dd.getSecurityDomain());
		assertEquals(4, dd.getBeanDesc().length);

		BeanDesc calc = dd.getBeanDesc("Calc");
		assertTrue(calc instanceof SessionStatelessDesc);
		assertEquals("CalcHome", calc.getJndiName());
		// The local JNDI name is the JNDI name plus "_L": "CalcHome" gives "CalcHome_L".
		assertEquals("CalcHome_L", calc.getJndiLocalName());
		// The wrapper home is placed in this package and named after the ejb-name Calc, not after
		// the display name Calculator.
		assertEquals(getClass().getPackage().getName() + ".TeasCalcHome", calc.getFullWrpHomeName());
		assertEquals(Bean.class.getName(), calc.getFullDerivedBeanName());
		assertEquals(Remote.class, calc.getRemoteClass());
		assertEquals("admin", calc.getRunAsRole());
		assertEquals("max", calc.getEnvEntryDesc()[0].getName());
		// The value text "5" is converted to the declared env-entry-type, java.lang.Integer.
		assertEquals(Integer.valueOf(5), calc.getEnvEntryDesc()[0].getValue());
		assertEquals("fast", calc.getEjb10Environment().getProperty("mode"));
		assertEquals("jdbc/MainDS", calc.getResourceRefDesc()[0].getJndiName());
		// The res-type javax.sql.DataSource marks this reference as JDBC.
		assertTrue(calc.getResourceRefDesc()[0].isJdbc());
		assertEquals("queue/Orders", calc.getResourceEnvRefDesc()[0].getJndiName());
		assertEquals(javax.jms.Queue.class, calc.getResourceEnvRefDesc()[0].getType());
		// EJB refs keep their declaration order: index 0 is ejb/Cart and index 1 is ejb/Far.
		assertEquals("Cart", calc.getEjbRefDesc()[0].getEjbLink());
		assertEquals("FarHome", calc.getEjbRefDesc()[1].getJndiName());
		// The local ref follows ejb-link Account to AccountHome, then adds "_L".
		assertEquals("AccountHome_L", calc.getEjbLocalRefDesc()[0].getJndiLocalName());
		// the most specific method element wins: name and parameters, then name, then "*"
		assertEquals(MethodDesc.TX_NEVER, calc.getMethodTxAttribute(Remote.class.getMethod("work", int.class)));
		// work(String) has no parameter-specific element, so it falls back to the name-only
		// element.
		assertEquals(MethodDesc.TX_REQUIRES_NEW, calc.getMethodTxAttribute(Remote.class.getMethod("work", String.class)));
		assertEquals(MethodDesc.TX_SUPPORTS, calc.getMethodTxAttribute(Remote.class.getMethod("other")));

		BeanDesc cart = dd.getBeanDesc("Cart");
		assertTrue(cart instanceof SessionStatefulDesc);
		assertEquals("Cart", cart.getJndiName());
		// No container-transaction names Cart, so no attribute is set.
		assertEquals(MethodDesc.TX_NOT_SET, cart.getMethodTxAttribute(Remote.class.getMethod("other")));
		assertTrue(dd.getBeanDesc("Account") instanceof EntityBmpDesc);

		MessageDrivenDesc mdb = (MessageDrivenDesc) dd.getBeanDesc("Listener");
		assertTrue(mdb.isTopicDestination() && mdb.isSubscriptionDurable() && !mdb.isForeignJMSServer());
		assertEquals("topic/News", mdb.getDestinationJndiName());
		assertEquals("TCF", mdb.getConnectionFactoryJndiName());
		assertEquals("x = 1", mdb.getSelector());
		// The acknowledge mode and the 10-second reconnect interval are not in either file, so
		// they come from the loader's defaults.
		assertEquals(javax.jms.Session.AUTO_ACKNOWLEDGE, mdb.getAcknowledgeMode());
		assertEquals(2, mdb.getInitialBeansInFreePool());
		assertEquals(3, mdb.getMaxBeansInFreePool());
		assertEquals(10, mdb.getJmsReconnectIntervalSeconds());
		assertEquals("news", mdb.getJmsClientId());
		// No container-transaction names Listener, yet onMessage reports Required.
		assertEquals(MethodDesc.TX_REQUIRED,
				mdb.getMethodTxAttribute(javax.jms.MessageListener.class.getMethod("onMessage", javax.jms.Message.class)));
	}

	@Test
	public void vendorFileRoundTrips() throws Exception {
		StringWriter out = new StringWriter();
		// The false argument turns off validation, which matches its use in the XML binding tests.
		TeasEjbJarImpl.unmarshal(new StringReader(TEAS_EJB_JAR), false).marshal(out);
		String written = out.toString();
		assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		// The XML declaration is cut off after the first "?>" and all whitespace is removed, so
		// only element content and order are compared.
		assertEquals(TEAS_EJB_JAR.replaceAll("\\s", ""), written.substring(written.indexOf("?>") + 2).replaceAll("\\s", ""));
		// an ampersand in a value is written back as an entity
		String url = "<provider-url>http://mq/?a=1&amp;b=2</provider-url>";
		out = new StringWriter();
		// Inserts the provider-url just before the pool element of the message-driven descriptor.
		TeasEjbJarImpl.unmarshal(new StringReader(TEAS_EJB_JAR.replace("<teas-message-driven-pool>", url
				+ "<teas-message-driven-pool>")), false).marshal(out);
		assertTrue(out.toString().contains(url));
	}

	@Test
	public void brokenDescriptorsAreRefused() throws Exception {
		// The five cases are an unclosed root, an unknown trans-attribute, an ejb-class that
		// cannot be loaded, a non-numeric Integer value and an unknown session-type; "Stateful"
		// occurs only in Cart.
		String[] broken = { EJB_JAR.replace("</ejb-jar>", ""), EJB_JAR.replace("RequiresNew", "Sometimes"),
				EJB_JAR.replace("<ejb-class>" + P + "Bean", "<ejb-class>no.Such"),
				EJB_JAR.replace("<env-entry-value>5", "<env-entry-value>five"),
				EJB_JAR.replace("Stateful", "Stateless-ish") };
		// Each case gets its own jar, and the fail message names the index of the case that was
		// wrongly accepted.
		for (int i = 0; i < broken.length; i++) {
			try {
				DeploymentDescLoader.load(jar(broken[i], TEAS_EJB_JAR), getClass().getClassLoader());
				fail("case " + i);
			} catch (DeploymentDescException expected) {
			}
		}
		// load also accepts a directory path and refuses one that has no META-INF/ejb-jar.xml.
		File folder = tmp.newFolder();
		try {
			DeploymentDescLoader.load(folder.getPath(), getClass().getClassLoader());
			fail("no ejb-jar.xml");
		} catch (DeploymentDescException expected) {
		}
		new File(folder, "META-INF").mkdir();
		Files.write(new File(folder, "META-INF/ejb-jar.xml").toPath(), EJB_JAR.getBytes("UTF-8"));
		// A valid ejb-jar.xml next to a truncated vendor file shows that vendor-file errors also
		// surface as DeploymentDescException.
		Files.write(new File(folder, "META-INF/teas-ejb-jar.xml").toPath(), "<teas-ejb-jar><teas-session>".getBytes("UTF-8"));
		try {
			DeploymentDescLoader.load(folder.getPath(), getClass().getClassLoader());
			fail("broken teas-ejb-jar.xml");
		} catch (DeploymentDescException expected) {
		}
	}
}
