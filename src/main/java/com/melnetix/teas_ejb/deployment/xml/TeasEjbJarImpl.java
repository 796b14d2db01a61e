/*
 * Reads a teas-ejb-jar document into a tree of element nodes and writes it back. unmarshal creates
 * the root and lets the base class's SAX handler route each child start tag to newChild, which
 * appends repeatable children to the three lists and keeps only the first teas-security. The
 * getters return the live lists, so changes made through them appear in the next marshal;
 * writeChildren emits sessions, entities, message-driven beans and security in that fixed order,
 * whatever the input order.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Binds the teas-ejb-jar root with its teas-session, teas-entity, teas-message-driven and
 * teas-security children.
 */
public class TeasEjbJarImpl extends TextElementImpl implements TeasEjbJar {

	private List teasSessionList = new LinkedList();
	private List teasEntityList = new LinkedList();
	private List teasMessageDrivenList = new LinkedList();
	private TeasSecurity teasSecurity;

	public TeasEjbJarImpl() {
		super("teas-ejb-jar");
	}

	public static TeasEjbJarImpl newInstance() {
		return new TeasEjbJarImpl();
	}

	public static TeasEjbJar unmarshal(InputStream input, boolean validate) throws IOException {
		// The stream is decoded as UTF-8 whatever encoding the XML declaration names.
		return unmarshal(new InputStreamReader(input, "UTF-8"), validate);
	}

	public static TeasEjbJar unmarshal(Reader input, boolean validate) throws IOException {
		TeasEjbJarImpl root = newInstance();
		parse(root, input, validate);
		return root;
	}

	public List getTeasSessionList() {
		return teasSessionList;
	}

	public List getTeasEntityList() {
		return teasEntityList;
	}

	public List getTeasMessageDrivenList() {
		return teasMessageDrivenList;
	}

	public TeasSecurity getTeasSecurity() {
		return teasSecurity;
	}

	protected boolean hasChildren() {
		return true;
	}

	protected Unmarshallable newChild(String localName) {
		Unmarshallable node = null;
		if (localName.equals("teas-session")) {
			teasSessionList.add(node = TeasSessionImpl.newInstance());
		} else if (localName.equals("teas-entity")) {
			teasEntityList.add(node = TeasEntityImpl.newInstance());
		} else if (localName.equals("teas-message-driven")) {
			teasMessageDrivenList.add(node = TeasMessageDrivenImpl.newInstance());
		} else if (localName.equals("teas-security") && teasSecurity == null) {
			// A second teas-security returns null, so the base class skips it and all its content.
			node = (Unmarshallable) (teasSecurity = TeasSecurityImpl.newInstance());
		}
		return node;
	}

	protected void writeChildren(Writer w, String indent) throws IOException {
		// List items are cast to their node classes here, so anything added through the getters
		// must be of those classes or writing fails with a ClassCastException.
		for (Iterator i = teasSessionList.iterator(); i.hasNext();) {
			((TeasSessionImpl) i.next()).writeXMLRepresentation(w, indent);
		}
		for (Iterator i = teasEntityList.iterator(); i.hasNext();) {
			((TeasEntityImpl) i.next()).writeXMLRepresentation(w, indent);
		}
		for (Iterator i = teasMessageDrivenList.iterator(); i.hasNext();) {
			writeChild(i.next(), w, indent);
		}
		if (teasSecurity != null) {
			((TeasSecurityImpl) teasSecurity).writeXMLRepresentation(w, indent);
		}
	}
}
