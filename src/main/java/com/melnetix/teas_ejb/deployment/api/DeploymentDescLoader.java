/*
 * Reads a module's descriptors and turns them into a DeploymentDesc. load fetches ejb-jar.xml and
 * the optional teas-ejb-jar.xml as bytes, parses them, and hands them to a private instance. That
 * instance indexes the vendor beans by ejb-name, then builds one BeanDesc per element of
 * enterprise-beans, merging standard data with the matching vendor element. Local links are
 * resolved only after every bean exists, and CMP 2.x metadata is attached last. All XML lookups go
 * through child, children and text, which treat blank text as absent.
 */
package com.melnetix.teas_ejb.deployment.api;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.melnetix.teas_ejb.container.cmp2.xml.CMPApplicationMetaData;
import com.melnetix.teas_ejb.deployment.xml.JndiName;
import com.melnetix.teas_ejb.deployment.xml.TeasEjbJar;
import com.melnetix.teas_ejb.deployment.xml.TeasEjbJarImpl;
import com.melnetix.teas_ejb.deployment.xml.TeasEjbRef;
import com.melnetix.teas_ejb.deployment.xml.TeasEntity;
import com.melnetix.teas_ejb.deployment.xml.TeasMessageDriven;
import com.melnetix.teas_ejb.deployment.xml.TeasMessageDrivenDescriptor;
import com.melnetix.teas_ejb.deployment.xml.TeasMessageDrivenPool;
import com.melnetix.teas_ejb.deployment.xml.TeasResource;
import com.melnetix.teas_ejb.deployment.xml.TeasResourceEnv;
import com.melnetix.teas_ejb.deployment.xml.TeasSession;

/**
 * Reads META-INF/ejb-jar.xml (EJB 2.0 or 2.1, through DOM) and the optional
 * META-INF/teas-ejb-jar.xml (through the descriptor binding) of a module, a jar or a folder, into
 * a DeploymentDesc whose classes come from the module's class loader.
 */
public class DeploymentDescLoader {

	public static DeploymentDesc load(String module, ClassLoader loader) throws DeploymentDescException {
		Element ejbJar;
		Element vendorDom = null;
		TeasEjbJar teas = null;
		try {
			byte[] dd = read(module, "META-INF/ejb-jar.xml");
			if (dd == null) {
				throw new DeploymentDescException("No META-INF/ejb-jar.xml in " + module);
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Stops the parser from fetching the DTD named in an ejb-jar DOCTYPE. A parser that
			// lacks this feature throws, and the generic catch below turns that into a
			// DeploymentDescException.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// a parse error is thrown, not printed
			builder.setErrorHandler(new DefaultHandler());
			ejbJar = builder.parse(new ByteArrayInputStream(dd)).getDocumentElement();
			byte[] vendor = read(module, "META-INF/teas-ejb-jar.xml");
			if (vendor != null) {
				// The vendor bytes are parsed twice: into the binding for names and references,
				// and into a DOM that keeps the CMP 2.x mapping for CMPApplicationMetaData.
				teas = TeasEjbJarImpl.unmarshal(new ByteArrayInputStream(vendor), false);
				vendorDom = builder.parse(new ByteArrayInputStream(vendor)).getDocumentElement();
			}
		} catch (DeploymentDescException e) {
			// Rethrown as it is, so the missing-descriptor message is not wrapped by the generic
			// catch below.
			throw e;
		} catch (Exception e) {
			throw new DeploymentDescException("Cannot read the descriptors of " + module + ": " + e.getMessage(), e);
		}
		DeploymentDescLoader l = new DeploymentDescLoader(loader, teas);
		// Set after construction because the constructor only needs the binding; build reads this
		// field when it makes the CMP 2.x metadata.
		l.vendorDom = vendorDom;
		return l.build(ejbJar);
	}

	/** The bytes of entry in the jar or folder module, or null when it has none. */
	private static byte[] read(String module, String entry) throws IOException {
		// A folder module is read straight from disk. Any other path is opened as a jar, and a
		// path that is neither makes JarFile throw an IOException, which load wraps.
		File file = new File(module);
		if (file.isDirectory()) {
			File f = new File(file, entry);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		try (JarFile jar = new JarFile(file)) {
			ZipEntry e = jar.getEntry(entry);
			if (e == null) {
				return null;
			}
			try (InputStream in = jar.getInputStream(e)) {
				return in.readAllBytes();
			}
		}
	}

	private ClassLoader loader;
	/** ejb-name to its TeasSession, TeasEntity or TeasMessageDriven. */
	private Map vendor = new HashMap();
	private TeasEjbJar teas;
	/** teas-ejb-jar.xml as DOM, for the CMP 2.x mapping the binding does not keep. */
	private Element vendorDom;

	/**
	 * Fills vendor from the three bean lists in turn: sessions, then entities, then message-driven
	 * beans. A later element with the same trimmed ejb-name replaces an earlier one, and an
	 * element without ejb-name goes under the null key.
	 */
	private DeploymentDescLoader(ClassLoader loader, TeasEjbJar teas) {
		this.loader = loader;
		this.teas = teas;
		if (teas != null) {
			for (Iterator i = teas.getTeasSessionList().iterator(); i.hasNext();) {
				TeasSession s = (TeasSession) i.next();
				vendor.put(s.getEjbName() == null ? null : trim(s.getEjbName().getValue()), s);
			}
			for (Iterator i = teas.getTeasEntityList().iterator(); i.hasNext();) {
				TeasEntity e = (TeasEntity) i.next();
				vendor.put(e.getEjbName() == null ? null : trim(e.getEjbName().getValue()), e);
			}
			for (Iterator i = teas.getTeasMessageDrivenList().iterator(); i.hasNext();) {
				TeasMessageDriven m = (TeasMessageDriven) i.next();
				vendor.put(m.getEjbName() == null ? null : trim(m.getEjbName().getValue()), m);
			}
		}
	}

	private DeploymentDesc build(Element ejbJar) throws DeploymentDescException {
		Element beans = child(ejbJar, "enterprise-beans");
		boolean cmp2 = false;
		for (Iterator i = children(beans, "entity").iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			// An entity without cmp-version counts as 2.x, as in bean. For example,
			// persistence-type Container with no cmp-version makes the module a
			// DeploymentCmp2Desc.
			cmp2 |= "Container".equals(text(e, "persistence-type")) && !"1.x".equals(text(e, "cmp-version"));
		}
		DeploymentDesc desc = cmp2 ? new DeploymentCmp2Desc() : new DeploymentDesc();
		if (teas != null && teas.getTeasSecurity() != null && teas.getTeasSecurity().getSecurityDomain() != null) {
			desc.setSecurityDomain(trim(teas.getTeasSecurity().getSecurityDomain().getValue()));
		}
		if (beans == null) {
			throw new DeploymentDescException("No enterprise-beans in ejb-jar.xml");
		}
		List list = new ArrayList();
		// Each element child of enterprise-beans becomes a bean, in document order. Any kind other
		// than session, entity or message-driven fails in bean.
		for (Node n = beans.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add(bean((Element) n, ejbJar, desc));
			}
		}
		desc.beans = (BeanDesc[]) list.toArray(new BeanDesc[list.size()]);
		// local links are resolved once all beans are known
		for (int i = 0; i < desc.beans.length; i++) {
			EjbLocalRefDesc[] refs = desc.beans[i].ejbLocalRefs;
			for (int j = 0; j < refs.length; j++) {
				BeanDesc target = refs[j].getEjbLink() == null ? null : desc.getBeanDesc(refs[j].getEjbLink());
				if (target != null) {
					refs[j].jndiLocalName = target.getJndiLocalName();
				}
			}
		}
		// Built after the beans and links, since it gets the finished desc. vendorDom is null when
		// the module has no teas-ejb-jar.xml.
		if (cmp2) {
			((DeploymentCmp2Desc) desc).application = new CMPApplicationMetaData(ejbJar, vendorDom, desc);
		}
		return desc;
	}

	/**
	 * Makes the BeanDesc subclass from the element's tag and type text. It takes the JNDI name and
	 * reference lists from the vendor element only when that element is of the matching kind; a
	 * vendor element of another kind is ignored. It then fills the fields common to every bean.
	 */
	private BeanDesc bean(Element e, Element ejbJar, DeploymentDesc dd) throws DeploymentDescException {
		String kind = e.getTagName();
		String ejbName = text(e, "ejb-name");
		if (ejbName == null) {
			throw new DeploymentDescException("A " + kind + " without ejb-name");
		}
		Object teasBean = vendor.get(ejbName);
		BeanDesc bd;
		List resources = null, resourceEnvs = null, ejbRefs = null;
		if (kind.equals("session")) {
			String type = text(e, "session-type");
			// The comparison is exact after trimming, so any other spelling of the session type,
			// or none, throws.
			if ("Stateful".equals(type)) {
				bd = new SessionStatefulDesc();
			} else if ("Stateless".equals(type)) {
				bd = new SessionStatelessDesc();
			} else {
				throw new DeploymentDescException("Bad session-type " + type + " of " + ejbName);
			}
			if (teasBean instanceof TeasSession) {
				TeasSession s = (TeasSession) teasBean;
				bd.jndiName = s.getJndiName() == null ? null : trim(s.getJndiName().getValue());
				resources = s.getTeasResourceList();
				resourceEnvs = s.getTeasResourceEnvList();
				ejbRefs = s.getTeasEjbRefList();
			}
		} else if (kind.equals("entity")) {
			String persistence = text(e, "persistence-type");
			if ("Bean".equals(persistence)) {
				bd = new EntityBmpDesc();
			} else if ("Container".equals(persistence)) {
				bd = "1.x".equals(text(e, "cmp-version")) ? (BeanDesc) new EntityJdbcCmp1Desc() : new EntityJdbcCmp2Desc();
			} else {
				throw new DeploymentDescException("Bad persistence-type " + persistence + " of " + ejbName);
			}
			((EntityDesc) bd).primaryKeyClass = load(text(e, "prim-key-class"), ejbName);
			if (teasBean instanceof TeasEntity) {
				TeasEntity t = (TeasEntity) teasBean;
				bd.jndiName = t.getJndiName() == null ? null : trim(t.getJndiName().getValue());
				resources = t.getTeasResourceList();
				resourceEnvs = t.getTeasResourceEnvList();
				ejbRefs = t.getTeasEjbRefList();
				if (bd instanceof EntityCmpDesc && t.getJdbcMapping() != null && t.getJdbcMapping().getJndiName() != null) {
					((EntityCmpDesc) bd).datasourceJndiName = trim(t.getJdbcMapping().getJndiName().getValue());
				}
			}
		} else if (kind.equals("message-driven")) {
			bd = messageDriven(e, ejbName, teasBean);
			if (teasBean instanceof TeasMessageDriven) {
				TeasMessageDriven m = (TeasMessageDriven) teasBean;
				resources = m.getTeasResourceList();
				resourceEnvs = m.getTeasResourceEnvList();
				ejbRefs = m.getTeasEjbRefList();
			}
		} else {
			throw new DeploymentDescException("Unknown bean kind " + kind + " of " + ejbName);
		}
		bd.deploymentDesc = dd;
		bd.ejbName = ejbName;
		// A missing or blank vendor jndi-name is null after trim, so the ejb-name becomes the JNDI
		// name.
		if (bd.jndiName == null) {
			bd.jndiName = ejbName;
		}
		bd.displayName = text(e, "display-name");
		bd.ejbClass = load(text(e, "ejb-class"), ejbName);
		if (bd.ejbClass == null) {
			throw new DeploymentDescException("No ejb-class for " + ejbName);
		}
		bd.homeClass = load(text(e, "home"), ejbName);
		bd.remoteClass = load(text(e, "remote"), ejbName);
		bd.localHomeClass = load(text(e, "local-home"), ejbName);
		bd.localClass = load(text(e, "local"), ejbName);
		bd.beanManagedTransaction = "Bean".equals(text(e, "transaction-type"));
		// child returns null for a null parent, so a bean without security-identity or run-as gets
		// a null role.
		Element runAs = child(child(e, "security-identity"), "run-as");
		bd.runAsRole = text(runAs, "role-name");

		List envs = new ArrayList();
		for (Iterator i = children(e, "env-entry").iterator(); i.hasNext();) {
			Element env = (Element) i.next();
			String value = text(env, "env-entry-value");
			// An env-entry without a value is left out rather than bound to null.
			if (value != null) {
				envs.add(new EnvEntryDesc(text(env, "env-entry-name"), envValue(text(env, "env-entry-type"), value, ejbName)));
			}
		}
		bd.envEntries = (EnvEntryDesc[]) envs.toArray(new EnvEntryDesc[envs.size()]);

		// Maps res-ref-name to the vendor JNDI name. A resource-ref with no teas-resource falls
		// back to its own name, so jdbc/Db is looked up as jdbc/Db.
		Map links = new HashMap();
		for (Iterator i = list(resources).iterator(); i.hasNext();) {
			TeasResource r = (TeasResource) i.next();
			links.put(trim(r.getResRefName()), jndi(r.getJndiName()));
		}
		List refs = new ArrayList();
		for (Iterator i = children(e, "resource-ref").iterator(); i.hasNext();) {
			Element ref = (Element) i.next();
			String name = text(ref, "res-ref-name");
			String jndi = (String) links.get(name);
			refs.add(new ResourceRefDesc(name, jndi == null ? name : jndi, load(text(ref, "res-type"), ejbName)));
		}
		bd.resourceRefs = (ResourceRefDesc[]) refs.toArray(new ResourceRefDesc[refs.size()]);

		links.clear();
		for (Iterator i = list(resourceEnvs).iterator(); i.hasNext();) {
			TeasResourceEnv r = (TeasResourceEnv) i.next();
			links.put(trim(r.getResourceEnvRefName()), jndi(r.getJndiName()));
		}
		// The lists are reused: toArray has already copied the earlier entries, so clearing does
		// not touch the stored arrays.
		refs.clear();
		for (Iterator i = children(e, "resource-env-ref").iterator(); i.hasNext();) {
			Element ref = (Element) i.next();
			String name = text(ref, "resource-env-ref-name");
			String jndi = (String) links.get(name);
			refs.add(new ResourceEnvRefDesc(name, jndi == null ? name : jndi,
					load(text(ref, "resource-env-ref-type"), ejbName)));
		}
		bd.resourceEnvRefs = (ResourceEnvRefDesc[]) refs.toArray(new ResourceEnvRefDesc[refs.size()]);

		links.clear();
		for (Iterator i = list(ejbRefs).iterator(); i.hasNext();) {
			TeasEjbRef r = (TeasEjbRef) i.next();
			links.put(r.getEjbRefName() == null ? null : trim(r.getEjbRefName().getValue()), jndi(r.getJndiName()));
		}
		refs.clear();
		for (Iterator i = children(e, "ejb-ref").iterator(); i.hasNext();) {
			Element ref = (Element) i.next();
			String name = text(ref, "ejb-ref-name");
			// Unlike resources, an ejb-ref has no fallback: its JNDI name is null when no
			// teas-ejb-ref names it.
			refs.add(new EjbRefDesc(name, text(ref, "ejb-link"), (String) links.get(name)));
		}
		bd.ejbRefs = (EjbRefDesc[]) refs.toArray(new EjbRefDesc[refs.size()]);
		refs.clear();
		// links still holds the teas-ejb-ref names, so an ejb-local-ref takes its first JNDI name
		// from them. build overwrites it when the ejb-link names a bean of this module.
		for (Iterator i = children(e, "ejb-local-ref").iterator(); i.hasNext();) {
			Element ref = (Element) i.next();
			String name = text(ref, "ejb-ref-name");
			refs.add(new EjbLocalRefDesc(name, text(ref, "ejb-link"), (String) links.get(name)));
		}
		bd.ejbLocalRefs = (EjbLocalRefDesc[]) refs.toArray(new EjbLocalRefDesc[refs.size()]);

		// Each bean rescans the whole assembly-descriptor and keeps only the method elements
		// naming it.
		bd.methods = methods(ejbJar, ejbName);
		return bd;
	}

	private MessageDrivenDesc messageDriven(Element e, String ejbName, Object teasBean) throws DeploymentDescException {
		MessageDrivenDesc md = new MessageDrivenDesc();
		md.selector = text(e, "message-selector");
		// Destination type by rising precedence: message-destination-type, then
		// message-driven-destination/destination-type, then the destinationType activation
		// property. The selector element is likewise overridden by a messageSelector property.
		String type = text(e, "message-destination-type");
		String durability = null;
		Element destination = child(e, "message-driven-destination");
		if (destination != null) {
			type = text(destination, "destination-type");
			durability = text(destination, "subscription-durability");
		}
		for (Iterator i = children(child(e, "activation-config"), "activation-config-property").iterator(); i.hasNext();) {
			Element p = (Element) i.next();
			String name = text(p, "activation-config-property-name");
			String value = text(p, "activation-config-property-value");
			if ("destinationType".equals(name)) {
				type = value;
			} else if ("subscriptionDurability".equals(name)) {
				durability = value;
			} else if ("messageSelector".equals(name)) {
				md.selector = value;
			} else if ("acknowledgeMode".equals(name)) {
				md.acknowledgeMode = acknowledgeMode(value);
			}
		}
		md.topicDestination = "javax.jms.Topic".equals(type);
		md.subscriptionDurable = "Durable".equals(durability);
		// Applied after the loop, so an acknowledge-mode element wins over an acknowledgeMode
		// activation property.
		if (text(e, "acknowledge-mode") != null) {
			md.acknowledgeMode = acknowledgeMode(text(e, "acknowledge-mode"));
		}
		TeasMessageDrivenDescriptor d = teasBean instanceof TeasMessageDriven
				? ((TeasMessageDriven) teasBean).getTeasMessageDrivenDescriptor() : null;
		// Throws both when the bean has no vendor element and when its element lacks the
		// descriptor.
		if (d == null) {
			throw new DeploymentDescException("No teas-message-driven-descriptor for " + ejbName);
		}
		md.destinationJndiName = d.getDestinationJndiName() == null ? null : trim(d.getDestinationJndiName().getValue());
		md.connectionFactoryJndiName = d.getConnectionFactoryJndiName() == null ? null
				: trim(d.getConnectionFactoryJndiName().getValue());
		md.initialContextFactory = d.getInitialContextFactory() == null ? null : trim(d.getInitialContextFactory().getValue());
		md.providerUrl = d.getProviderUrl() == null ? null : trim(d.getProviderUrl().getValue());
		md.jmsClientId = d.getJmsClientId() == null ? null : trim(d.getJmsClientId().getValue());
		// Without the element, the field keeps its default of 10 seconds; the pool sizes keep 0.
		if (d.getJmsReconnectIntervalSeconds() != null) {
			md.jmsReconnectIntervalSeconds = number(d.getJmsReconnectIntervalSeconds().getValue(), ejbName);
		}
		TeasMessageDrivenPool pool = d.getTeasMessageDrivenPool();
		if (pool != null && pool.getInitialBeansInFreePool() != null) {
			md.initialBeansInFreePool = number(pool.getInitialBeansInFreePool().getValue(), ejbName);
		}
		if (pool != null && pool.getMaxBeansInFreePool() != null) {
			md.maxBeansInFreePool = number(pool.getMaxBeansInFreePool().getValue(), ejbName);
		}
		return md;
	}

	/**
	 * Any text but Dups-ok-acknowledge gives AUTO_ACKNOWLEDGE, including null and
	 * Auto-acknowledge.
	 */
	private static int acknowledgeMode(String mode) {
		return "Dups-ok-acknowledge".equals(mode) ? javax.jms.Session.DUPS_OK_ACKNOWLEDGE
				: javax.jms.Session.AUTO_ACKNOWLEDGE;
	}

	/** The container-transaction methods of the bean ejbName. */
	private static MethodDesc[] methods(Element ejbJar, String ejbName) throws DeploymentDescException {
		List list = new ArrayList();
		for (Iterator i = children(child(ejbJar, "assembly-descriptor"), "container-transaction").iterator(); i.hasNext();) {
			Element ct = (Element) i.next();
			String attr = text(ct, "trans-attribute");
			// Checked before the ejb-name filter, so a bad trans-attribute on any
			// container-transaction fails every bean. NotSet is rejected too, since getTxAttribute
			// starts at index 1.
			int tx = MethodDesc.getTxAttribute(attr);
			if (tx < 0) {
				throw new DeploymentDescException("Bad trans-attribute " + attr + " for " + ejbName);
			}
			for (Iterator j = children(ct, "method").iterator(); j.hasNext();) {
				Element m = (Element) j.next();
				if (!ejbName.equals(text(m, "ejb-name"))) {
					continue;
				}
				// null when method-params is absent, which matches every overload. An empty
				// method-params gives a zero-length array, which matches only methods without
				// parameters.
				String[] params = null;
				Element mp = child(m, "method-params");
				if (mp != null) {
					List p = children(mp, "method-param");
					params = new String[p.size()];
					for (int k = 0; k < params.length; k++) {
						params[k] = trim(((Element) p.get(k)).getTextContent());
					}
				}
				list.add(new MethodDesc(text(m, "method-name"), params, tx));
			}
		}
		// Without an assembly-descriptor this is empty, and getMethodTxAttribute then returns
		// TX_REQUIRED.
		return (MethodDesc[]) list.toArray(new MethodDesc[list.size()]);
	}

	private Class load(String name, String ejbName) throws DeploymentDescException {
		if (name == null) {
			return null;
		}
		try {
			// initialize is false, so loading a class at deploy time runs none of its static
			// initializers.
			return Class.forName(name, false, loader);
		} catch (ClassNotFoundException e) {
			throw new DeploymentDescException("Class " + name + " of " + ejbName + " not found", e);
		}
	}

	/** The value of an env-entry as its type: java.lang.String when none is given. */
	private static Object envValue(String type, String value, String ejbName) throws DeploymentDescException {
		try {
			if (type == null || type.equals("java.lang.String")) {
				return value;
			}
			if (type.equals("java.lang.Character")) {
				return Character.valueOf(value.charAt(0));
			}
			// Other types are built through their String constructor. For example,
			// java.lang.Integer with 42 gives Integer 42, while abc throws and is wrapped. This
			// forName resolves through this class's own loader, not the module's.
			return Class.forName(type).getConstructor(String.class).newInstance(value);
		} catch (Exception e) {
			throw new DeploymentDescException("Bad env-entry value " + value + " of type " + type + " for " + ejbName, e);
		}
	}

	private static int number(String value, String ejbName) throws DeploymentDescException {
		try {
			// A null value reaches parseInt as null and throws NumberFormatException, which the
			// catch wraps like any other bad number.
			return Integer.parseInt(trim(value));
		} catch (RuntimeException e) {
			throw new DeploymentDescException("Not a number: " + value + " for " + ejbName, e);
		}
	}

	private static String jndi(JndiName name) {
		return name == null ? null : trim(name.getValue());
	}

	private static List list(List l) {
		return l == null ? new ArrayList() : l;
	}

	private static String trim(String s) {
		// Blank text counts as absent: spaces alone give null, and padded text such as a space
		// before and after x gives x.
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	private static Element child(Element e, String name) {
		List l = children(e, name);
		return l.isEmpty() ? null : (Element) l.get(0);
	}

	/**
	 * Scans direct children only, not deeper descendants. A null element gives an empty list,
	 * which lets calls chain as in child(child(e, a), b).
	 */
	private static List children(Element e, String name) {
		List l = new ArrayList();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				l.add(n);
			}
		}
		return l;
	}

	private static String text(Element e, String name) {
		Element c = child(e, name);
		// The text of the first child with that name, trimmed; null when there is no such child or
		// its text is blank.
		return c == null ? null : trim(c.getTextContent());
	}
}
