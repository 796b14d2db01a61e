/*
 * Holds one message-driven bean's vendor settings: its ejb-name, its JMS descriptor, and lists of
 * resource, resource-env and ejb-ref links. During parsing newChild creates each child node and
 * records it, keeping only the first ejb-name and descriptor and appending every repeatable child
 * in document order. The getters, setters and add and remove methods work on the same fields, so
 * edits made after parsing are what writeChildren emits.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Binds the teas-message-driven element: the bean's name, its JMS descriptor and its references.
 */
public class TeasMessageDrivenImpl extends TextElementImpl implements TeasMessageDriven {

	private EjbName ejbName;
	private TeasMessageDrivenDescriptor teasMessageDrivenDescriptor;
	private List teasResourceList = new LinkedList();
	private List teasResourceEnvList = new LinkedList();
	private List teasEjbRefList = new LinkedList();

	public TeasMessageDrivenImpl() {
		super("teas-message-driven");
	}

	public static TeasMessageDrivenImpl newInstance() {
		return new TeasMessageDrivenImpl();
	}

	public EjbName getEjbName() {
		return ejbName;
	}

	public void setEjbName(EjbName ejbName) {
		this.ejbName = ejbName;
	}

	public TeasMessageDrivenDescriptor getTeasMessageDrivenDescriptor() {
		return teasMessageDrivenDescriptor;
	}

	public void setTeasMessageDrivenDescriptor(TeasMessageDrivenDescriptor descriptor) {
		this.teasMessageDrivenDescriptor = descriptor;
	}

	public List getTeasResourceList() {
		return teasResourceList;
	}

	/**
	 * The given list is stored as is; it must not be null, since newChild, the add and remove
	 * methods and writeChildren use it without a check.
	 */
	public void setTeasResourceList(List list) {
		teasResourceList = list;
	}

	public void addTeasResource(TeasResource teasResource) {
		teasResourceList.add(teasResource);
	}

	/**
	 * List.remove drops the first element equal to the argument; nodes made by newChild use
	 * Object's equality, so only that same instance is removed.
	 */
	public void removeTeasResource(TeasResource teasResource) {
		teasResourceList.remove(teasResource);
	}

	public List getTeasResourceEnvList() {
		return teasResourceEnvList;
	}

	public void setTeasResourceEnvList(List list) {
		teasResourceEnvList = list;
	}

	public void addTeasResourceEnv(TeasResourceEnv teasResourceEnv) {
		teasResourceEnvList.add(teasResourceEnv);
	}

	public void removeTeasResourceEnv(TeasResourceEnv teasResourceEnv) {
		teasResourceEnvList.remove(teasResourceEnv);
	}

	public List getTeasEjbRefList() {
		return teasEjbRefList;
	}

	public void setTeasEjbRefList(List list) {
		teasEjbRefList = list;
	}

	public void addTeasEjbRef(TeasEjbRef teasEjbRef) {
		teasEjbRefList.add(teasEjbRef);
	}

	public void removeTeasEjbRef(TeasEjbRef teasEjbRef) {
		teasEjbRefList.remove(teasEjbRef);
	}

	protected boolean hasChildren() {
		return true;
	}

	protected Unmarshallable newChild(String localName) {
		// A repeated ejb-name or descriptor returns null and is skipped with its content, so the
		// first one wins.
		if (localName.equals("ejb-name") && ejbName == null) {
			return (Unmarshallable) (ejbName = EjbNameImpl.newInstance());
		} else if (localName.equals("teas-message-driven-descriptor") && teasMessageDrivenDescriptor == null) {
			return (Unmarshallable) (teasMessageDrivenDescriptor = TeasMessageDrivenDescriptorImpl.newInstance());
		} else if (localName.equals("teas-resource")) {
			TeasResourceImpl node = TeasResourceImpl.newInstance();
			teasResourceList.add(node);
			return node;
		} else if (localName.equals("teas-resource-env")) {
			TeasResourceEnvImpl node = TeasResourceEnvImpl.newInstance();
			teasResourceEnvList.add(node);
			return node;
		} else if (localName.equals("teas-ejb-ref")) {
			TeasEjbRefImpl node = TeasEjbRefImpl.newInstance();
			teasEjbRefList.add(node);
			return node;
		}
		return null;
	}

	/**
	 * Children are written in a fixed order, ejb-name, descriptor, resources, resource-envs, then
	 * ejb-refs; an unset ejb-name or descriptor is left out.
	 */
	protected void writeChildren(Writer w, String indent) throws IOException {
		writeChild(ejbName, w, indent);
		if (teasMessageDrivenDescriptor != null) {
			((TeasMessageDrivenDescriptorImpl) teasMessageDrivenDescriptor).writeXMLRepresentation(w, indent);
		}
		for (Iterator i = teasResourceList.iterator(); i.hasNext();) {
			writeChild(i.next(), w, indent);
		}
		for (Iterator i = teasResourceEnvList.iterator(); i.hasNext();) {
			writeChild(i.next(), w, indent);
		}
		// Ejb-ref items are cast to TeasEjbRefImpl and the other list items to the base element
		// class, so objects added from elsewhere must be of those classes.
		for (Iterator i = teasEjbRefList.iterator(); i.hasNext();) {
			((TeasEjbRefImpl) i.next()).writeXMLRepresentation(w, indent);
		}
	}
}
