package com.melnetix.teas_ejb.container.cmp2.xml;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.DeploymentDesc;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;
import com.melnetix.teas_ejb.deployment.api.EntityCmp2Desc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The CMP 2.x persistence metadata of one module.
 */
public class CMPApplicationMetaData {

	private Map beans = new HashMap();
	private List valueClasses = new ArrayList();

	/**
	 * Reads every CMP 2.x entity of ejbJar (the ejb-jar element) with its teas-entity of vendor
	 * (the teas-ejb-jar element, or null), and the dependent-value-classe classes of vendor.
	 */
	public CMPApplicationMetaData(Element ejbJar, Element vendor, DeploymentDesc dd) throws DeploymentDescException {
		for (int i = 0; i < children(vendor, "dependent-value-classe").size(); i++) {
			String name = text((Element) children(vendor, "dependent-value-classe").get(i), "DVCclass");
			if (name != null)
				valueClasses.add(name);
		}
		List entities = children(child(ejbJar, "enterprise-beans"), "entity");
		for (int i = 0; i < entities.size(); i++) {
			Element e = (Element) entities.get(i);
			BeanDesc bd = dd.getBeanDesc(text(e, "ejb-name"));
			if (bd instanceof EntityCmp2Desc) {
				Element teas = null;
				List l = children(vendor, "teas-entity");
				for (int j = 0; j < l.size(); j++) {
					if (bd.getEjbName().equals(text((Element) l.get(j), "ejb-name")))
						teas = (Element) l.get(j);
				}
				beans.put(bd.getEjbName(), new CMPEntityMetaData(this, bd, e, child(teas, "jdbc-mapping")));
			}
		}
	}

	public CMPEntityMetaData getBeanByEjbName(String ejbName) {
		return (CMPEntityMetaData) beans.get(ejbName);
	}

	/** The number of CMP 2.x entities of the module. */
	public int getBeanCount() {
		return beans.size();
	}

	/** The class names of the dependent value classes, stored serialized. */
	public List getValueClasses() {
		return valueClasses;
	}

	static Element child(Element e, String name) {
		List l = children(e, name);
		return l.isEmpty() ? null : (Element) l.get(0);
	}

	static List children(Element e, String name) {
		List l = new ArrayList();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName()))
				l.add(n);
		}
		return l;
	}

	static String text(Element e, String name) {
		Element c = child(e, name);
		String s = c == null ? null : c.getTextContent().trim();
		return s == null || s.length() == 0 ? null : s;
	}
}
