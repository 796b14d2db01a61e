package com.melnetix.teas_ejb.container;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class JHomeHandle implements javax.ejb.HomeHandle, Serializable {

	/**
	 * Constructor
	 */
	public JHomeHandle(String homeName, Hashtable jndiProperties){
		homename=homeName;
		jndiprop=jndiProperties;
	}
	
	/**
	 *		Retrieve Home from its Handle.
	 */
	public EJBHome getEJBHome() throws RemoteException {
		InitialContext ic = null;
		try{
			// The lookup uses an InitialContext built from the stored naming properties. Narrowing is required to cast IIOP stubs;
			// a NamingException becomes a RemoteException carrying its text.
			ic=new InitialContext(jndiprop);
			return (javax.ejb.EJBHome) PortableRemoteObject.narrow(ic.lookup(homename), 
				EJBHome.class );
		}catch (NamingException ne){	throw new RemoteException("getEJBHome:" + ne);}
		
	}
	private String homename=null;
	private Hashtable jndiprop=null;
}
