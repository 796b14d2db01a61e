/*
 * Turns JNDI References into EJB home objects by their class name: local homes come from a static
 * lookup by bean name, remote homes from the CORBA initial context, and anything else is logged
 * and yields null.
 */
package com.melnetix.teas_ejb.container;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class HomeFactory implements ObjectFactory {
    public HomeFactory() {

    }
    public Object getObjectInstance(Object obj,
                                    Name name,
                                    Context nameCtx,
                                    Hashtable environment)
		throws Exception {
		Reference ref = (Reference)obj;
		String className = ref.getClassName();
		if (TraceEjb.isDebugIc())
			TraceEjb.debugIc("HomeFactory: getObjectInstance " + className);
		if (className.equals("com.melnetix.teas_ejb.container.JLocalHome")) {
			// The reference must carry a bean.name address; without it get returns null and this
			// line throws NullPointerException.
			String beanName = (String)ref.get("bean.name").getContent();
			JLocalHome home = JLocalHome.getLocalHome(beanName);
			// A missing local home is only logged; null is still returned.
			if (home == null) {
				TraceEjb.error("HomeFactory: Cannot get " + beanName);
			}
			return home;
		}
		else if (className.equals("com.melnetix.teas_ejb.container.JHome")) {
			String beanName = (String)ref.get("bean.name").getContent();
			// Get it from the CORBA initial context
			try {
				return JFactory.getCorbaInitialContext().lookup(beanName);
			}
			catch (NamingException e) {
				TraceEjb.error("HomeFactory: Cannot get remote home " + beanName + ": " + e);
				return null;
			}
		}
		else {
			TraceEjb.error("HomeFactory: Bad class name: " + className);
			return null;
		}
	}
}
