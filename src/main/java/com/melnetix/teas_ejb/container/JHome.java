package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

public abstract class JHome extends javax.rmi.PortableRemoteObject implements javax.ejb.EJBHome {

	/**
	 * Constructor
	 */
	public JHome(BeanDesc dd, JFactory bf) throws java.rmi.RemoteException{

		TraceEjb.debugIc("JHome constructor");

		this.dd=dd;
		this.bf=bf;

		// Fixed at construction. register and unregister choose their naming path from it.
		if(com.melnetix.common.Env.isDavid())
			isDavid=true;
	}


	/**
	 * Get EJB Meta Data
	 */
	public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException{
		TraceEjb.debugIc("JHome getEJBMetaData");

		// Created on first request and reused afterwards, as is the home handle.
		if(ejbMetaData==null)
			ejbMetaData=new JMetaData(this, dd);
		return ejbMetaData;
	}

	/**
	 * Get Home Handle
	 */
	public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException{
		if(homeHandle==null)
			homeHandle=new JHomeHandle(dd.getJndiName(), bf.getEnv());
		return homeHandle;
	}

	/**
	 * Delete EJB Object
	 * Concrete class must implement
	 */
	public abstract void remove(javax.ejb.Handle handle) throws java.rmi.RemoteException, javax.ejb.RemoveException;

	/**
	 * Delete EJB Object from remove primary key
	 * Concrete class must implement
	 */
	public abstract void remove(Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException;

	/**
	 *	Register Home in JDNI Server
	 */
	protected void register() throws javax.naming.NamingException {
		TraceEjb.debugIc("JHome register");
		String bName = dd.getJndiName();

		// Register into david if needed
		if(isDavid){
			// Under david the home lives in CosNaming. The container naming gets only a Reference
			// that HomeFactory resolves through the "bean.name" address.
			JFactory.getCorbaInitialContext().rebind(bName, this);

			// Put a reference to this in the Melnetix Naming
			Reference ref = new Reference("com.melnetix.teas_ejb.container.JHome",
										  "com.melnetix.teas_ejb.container.HomeFactory",
										  null);
			ref.add(new StringRefAddr("bean.name", bName));
			bf.getInitialContext().rebind(bName, ref);
		}
		else{
			TraceEjb.debugIc("!!!LHF: now rebind object before: " + bName);
			bf.getInitialContext().rebind(bName, this);
			TraceEjb.debugIc("!!!LHF: now rebind object is: " + bName);
		}
		unregistered=false;
	}

	 /**
		*  Unregister Home in JDNI Server
		*  Also unbinds the objects of the bean's naming context
		*/
	protected void unregister() throws javax.naming.NamingException {
		TraceEjb.debugIc("JHome unregister");

		String bName = dd.getJndiName();
		String enName = dd.getEjbName();


		// When not using david, remove any object in the bean naming context
		if( !isDavid) {
				InitialContext ic = bf.getInitialContext();
				Context jc = bf.getContainer().getContainerNaming().createEnvironmentContext(enName);

				//Unbind all of the elements in the bean's local naming context
				NamingEnumeration nEnum = jc.listBindings("");
				// Every binding of the bean's environment context is removed before the home name
				// itself is unbound.
				try {
					while (nEnum.hasMoreElements()){
						Binding bi = (Binding)nEnum.nextElement();
						jc.unbind(bi.getName());
					}
				}
				finally {
					nEnum.close();
				}

				ic.unbind(bName);
		}
		else{
			JFactory.getCorbaInitialContext().unbind(bName);
			bf.getInitialContext().unbind(bName);
		}
		unregistered=true;
	}

	protected BeanDesc dd;
	protected JFactory bf;

	protected boolean isDavid=false;
	protected boolean unregistered=true;
	protected JMetaData ejbMetaData=null;
	protected JHomeHandle homeHandle = null;
}
