package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 *      Base class of the local home interfaces of the beans.
 */
public abstract class JLocalHome implements javax.ejb.EJBLocalHome {



	/**
	 * Constructor
	 */
	public JLocalHome(BeanDesc bd, JFactory bf){
		TraceEjb.debugIc("JLocalHome Constructor");
		this.dd=bd;
		this.bf=bf;
		
	}


	/****************************
	 * Interface EJBLocalHome methods
	 ***************************/

	/**
	 * Delete EJB Object from remove primary key
	 * Concrete class must implement
	 */
	public abstract void remove(Object primaryKey) throws javax.ejb.RemoveException;


	/*********************************************************************************
	 * Not Interface EJBHome methods
	 ********************************************************************************/
	protected void register() throws javax.naming.NamingException {
		TraceEjb.debugIc("JLocalHome register");

		String localBName = dd.getJndiLocalName();
		// The table key is the full local name, with any "java:" prefix kept. getLocalHome needs
		// that exact key. A second home under the same name replaces the first.
		homeList.put(localBName, this);
		// With call-by-value, the name holds a Reference that HomeFactory resolves through
		// "bean.name" rather than the home object itself.
		if( callByValue ){
			// Put a reference to this in MelneTix Naming
			Reference ref = new Reference("com.melnetix.teas_ejb.container.JLocalHome",
			                              "com.melnetix.teas_ejb.container.HomeFactory",
			                              null);
			ref.add(new StringRefAddr("bean.name", localBName));
			bf.getInitialContext().rebind(localBName, ref);
		} else{
			// Bind without the "java:" prefix
			if(localBName.startsWith("java:"))
				localBName =  localBName.substring(5);
			bf.getInitialContext().rebind(localBName, this);
		}
	}
	
	protected void unregister() throws javax.naming.NamingException {
		TraceEjb.debugIc("JLocalHome unregister");

		String localBName = dd.getJndiLocalName();
		String enName = dd.getEjbName();
		
		Context jc = bf.getContainer().getContainerNaming().createEnvironmentContext(enName);

		// Unbind all of the elements in the bean's local naming context
		NamingEnumeration nEnum = jc.listBindings("");
		// Clears the bean's environment bindings before removing the home binding and the table
		// entry.
		try {
			while (nEnum.hasMoreElements()){
				Binding bi = (Binding)nEnum.nextElement();
				jc.unbind(bi.getName());
			}
		}
		finally {
			nEnum.close();
		}

		homeList.remove(localBName);
		// Unbind the name register bound, without the "java:" prefix
		if(!callByValue && localBName.startsWith("java:"))
			localBName =  localBName.substring(5);
		bf.getInitialContext().unbind(localBName);
	}
	
	
	/**
	 *  Return the local home registered under the given JNDI name.
	 */
	public static JLocalHome getLocalHome(String JNDIName){
		TraceEjb.debugIc("JLocalHome getLocalHome ", JNDIName);
		return (JLocalHome)homeList.get(JNDIName);
	}

	


	/***********************************
	 * Static vars
	 ***********************************/

	// Table to hold LocalHome registrations for direct call of LocalHome methods
	protected static Map homeList = new HashMap();

	/**
	 * Read once when the class loads. It applies to every local home in the JVM.
	 */
	public static boolean callByValue = com.melnetix.tongServer.bootstrap.MelneTixConfig.getCallByValue();


	/*********************
	 * Protected Vars
	 *********************/
	protected BeanDesc dd;
	protected JFactory bf;
}
