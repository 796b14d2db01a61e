package com.melnetix.teas_ejb.container;

import com.melnetix.naming.ContainerNaming;
import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.MethodDesc;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Base factory of the beans handled by a container.
 * It builds the naming environment of the bean and wraps every business
 * call in preInvoke / postInvoke, which handle security, run-as role,
 * context class loader, naming context and transactions.
 */


public abstract class JFactory implements BeanFactory {

	public JFactory(){
	}

	public JFactory(BeanDesc dd, JContainer cont){
		TraceEjb.debugIc("JFactory constructor");
		init(dd, cont);
	}

	/**
	 * Runs the whole setup; the constructor with arguments only delegates here. The container's
	 * naming and transaction manager are read before anything else uses them. A NamingException
	 * while building the environment, or a bean class that is not found, aborts with an
	 * EJBException.
	 */
	public void init(BeanDesc dd, JContainer cont){
		this.cont = cont;
		this.dd = dd;
		naming = cont.getContainerNaming();
		tm = cont.getTransactionManager();
		this.ejbname = dd.getEjbName();
		ejb10Env = dd.getEjb10Environment();

		// need to check if bean is deployed with the right Melnetix version.
		String homeClassName = null;
		// Prefers the remote home wrapper and falls back to the local one. When both are null, the
		// version check is skipped.
		if ( dd.getFullWrpHomeName() != null )
			homeClassName = dd.getFullWrpHomeName();
		else
			homeClassName = dd.getFullWrpLocalHomeName();
		if (homeClassName != null)
			checkTeasVersion(homeClassName);

		try{
			// The environment context is kept in JNDICtx. setComponentContext later installs it
			// for each call.
			JNDICtx = naming.createEnvironmentContext(ejbname);
			cont.setBeanEnvironment(JNDICtx, dd);
		}catch(NamingException e){
			e.printStackTrace();
			TraceEjb.error("JFactory: Cannot build naming for this component", e);
			throw
				new javax.ejb.EJBException("Cannot build naming for this component"+e);
		} catch(Exception e){
			e.printStackTrace();
			throw
				new javax.ejb.EJBException("Cannot build naming for this component", e);
		}
		String beanName=null;
		try{
			beanName=dd.getFullDerivedBeanName();
			// The bean class must be visible to the container class loader, not to the caller's
			// loader.
			beanclass = cont.getClassLoader().loadClass(beanName);
		} catch(ClassNotFoundException e) {
			TraceEjb.error("JFactory: "
				+ "Failed to find class " + beanName + e);
			throw	new javax.ejb.EJBException(
				"Container failed to find class " + beanName);
		}
	}

	/**
	 * Get EJB Name
	 */
	public String getEJBName(){
		return ejbname;
	}

	/**
	 * Get Pool Size.
	 */
	public abstract int getPoolSize();

	/**
	 * Get Deployment Descriptor
	 */
	public BeanDesc getDeploymentDescriptor() {
		return dd;
	}

	/**
	 * Get Transaction Manager
	 */
	public TransactionManager getTransactionManager() {
		return tm;
	}

	/**
	 * Get the Container handling the Bean Factory
	 */
	public JContainer getContainer() {
		return cont;
	}

	/**
	 * Get the JNDI environment of the naming service
	 */
	public java.util.Hashtable getEnv(){
		return naming.getEnv();
	}

	/**
	 * Get the initial context of the naming service
	 */
	public InitialContext getInitialContext(){
		return naming.getInitialContext();
	}

	/**
	 * Initial context on the david Corba CosNaming service, created once
	 */
	private static InitialContext corbaIctx = null;
	public static InitialContext getCorbaInitialContext() throws NamingException {
		if(corbaIctx == null){
			java.util.Properties env = new Properties();

			// Use the CosNaming context factory
		  env.put("java.naming.factory.initial", "com.sun.jndi.cosnaming.CNCtxFactory");

			// Name server host and port can be set by system properties
			String default_host = System.getProperty("david.CosNaming.default_host", "localhost");
			String default_port = System.getProperty("david.CosNaming.default_port", "14727");

			env.put("java.naming.provider.url",
				"iiop://" + default_host + ":" + default_port);
			corbaIctx = new InitialContext(env);
		}
		return corbaIctx;
	}

	public java.util.Properties getEjb10Environment() {
		return ejb10Env;
	}

	public boolean isTxBeanManaged(){
		return txbeanmanaged;
	}


	/**
	 * Switch the Component Context for Melnetix Server Factory
	 */
	public Context setComponentContext(){
		return naming.setComponentContext(JNDICtx);
	}

	/**
	 * Switch the Component Context for Melnetix Server Factory
	 */
	public void resetComponentContext(Context prevCallCtx){
		naming.setComponentContext(prevCallCtx);
	}

	/**
	 * This method is called before every local method invocation on the bean.
	 * It checks security, sets the run-as role, switches the naming context
	 * and the context class loader and sets up the transaction context.
	 *
	 */
	public RequestCtx preInvoke(int txAttr, String permission){

		TraceEjb.debugIc("JFactory.preInvoke");
		RequestCtx rctx;

		try {
			// Check Security
			if( permission.length() > 0){
				cont.checkSecurity(permission);
			}

			// Set RunAs
			String runAsRole = dd.getRunAsRole();
			// The role is pushed only when a security context exists. postInvoke pops only under
			// the same test.
			if(runAsRole != null){
				SecurityContext secCtx = SecurityCurrent.getSecurityContext();

				if(secCtx == null) {
					TraceEjb.error("runas : Security context is null, create a new one in ejb " + ejbname);
				} else
					secCtx.pushRunAs(runAsRole);
			}

			// The request context records the previous naming context and class loader so
			// postInvoke can restore them.
			rctx = new RequestCtx(txAttr);

			// bean context setting
			rctx.jndiCtx=setComponentContext();

			// class loader setting
			rctx.cloader = Thread.currentThread().getContextClassLoader();
			// The caller's loader is saved first so the swap can be undone after the call.
			Thread.currentThread().setContextClassLoader(myClassLoader());

			// transaction handling
			boolean txChecked = false;
			try {
				checkTransaction(rctx);
				txChecked = true;
			} finally {
				if (!txChecked) {
					Thread.currentThread().setContextClassLoader(rctx.cloader);
					resetComponentContext(rctx.jndiCtx);
					if (runAsRole != null) {
						SecurityContext runAsCtx = SecurityCurrent.getSecurityContext();
						if (runAsCtx != null) runAsCtx.popRunAs();
					}
				}
			}

			return rctx;
		} catch (java.lang.RuntimeException ge) {
			TraceEjb.error("Unexpected Runtime Exception: " + ge);
			ge.printStackTrace();
			throw ge;
		} catch (javax.transaction.SystemException ce) {
			TraceEjb.error("Transaction Exception: " + ce);
			ce.printStackTrace();
			throw new javax.ejb.EJBException("Transaction SystemException");
		}
	}

	/**
	 * This method is called after every local method invocation.
	 * It resets the run-as role, commits or rolls back the transaction
	 * created in preInvoke if necessary, switches back the class loader and
	 * the naming context and resumes the client transaction.
	 *
	 */
	public void postInvoke(RequestCtx rctx){
		// Reset RunAs
		if(dd.getRunAsRole() != null){
			SecurityContext secCtx = SecurityCurrent.getSecurityContext();
			if(secCtx == null) {
				TraceEjb.error("runas: Security context is null  in ejb " + ejbname);
			}else
				secCtx.popRunAs();
		}

		TraceEjb.debugIc("JFactory.postInvoke");

		try{

			// Commit or Rollback transaction
			if(rctx.mustCommit){
				if(rctx.sysExc != null){
					TraceEjb.error("System Exception raised by request:", rctx.sysExc);

					try{
						// A failed rollback is only logged. The business exception stays in
						// rctx.sysExc.
						tm.rollback();
					}catch(Exception e){
						TraceEjb.error("Exception during rollback:", e);
					}
				}
				else{
					try{
						// ACTIVE commits and MARKED_ROLLBACK rolls back. Any other status is only
						// logged. A failed commit or rollback becomes an EJBException.
						switch(tm.getStatus()){
							case Status.STATUS_ACTIVE :
								tm.commit();
								break;
							case Status.STATUS_MARKED_ROLLBACK :
								tm.rollback();
								break;
							default:
								TraceEjb.error("postInvoke: Unexpected transaction status "
									+ tm.getStatus());
								break;
						}
					}catch(Exception e){
						TraceEjb.error("postInvoke: ", e);
						Thread.currentThread().setContextClassLoader(rctx.cloader);
						naming.setComponentContext(rctx.jndiCtx);
						resumeClientTx(rctx.clientTx);
						throw new javax.ejb.EJBException("Container exception", e);
					}
				}
			}

			// Restore Class Loader
			Thread.currentThread().setContextClassLoader(rctx.cloader);
			if ( rctx.sysExc != null) {
				TraceEjb.error("postInvoke: Business method Error ", rctx.sysExc);
				// A transaction that was joined rather than begun here is marked rollback-only, so
				// the caller cannot commit it.
				try{
					Transaction tx = tm.getTransaction();
					if ( tx != null) tx.setRollbackOnly();
				}catch(SystemException se){
					TraceEjb.error("postInvoke: cannot set rollback only current tx:", se);
				}
			}

			naming.setComponentContext(rctx.jndiCtx);

			// Resume the client transaction suspended in preInvoke. clientTx is set only when
			// checkTransactionContainer suspended a caller transaction.
			resumeClientTx(rctx.clientTx);
		} catch (java.lang.RuntimeException ge) {
			TraceEjb.error("Unexpected Runtime Exception: " + ge);
			ge.printStackTrace();
			throw ge;
		}
	}

	/**
	 * This method is called before every remote method invocation on the bean.
	 * It calls preInvoke and maps its local exceptions to remote ones.
	 *
	 */
	public RequestCtx preInvokeRemote(int txAttr, String permission) throws java.rmi.RemoteException {

		TraceEjb.debugIc("JFactory.preInvokeRemote");

		try{
			return preInvoke(txAttr, permission);
		}
		catch(javax.ejb.TransactionRequiredLocalException trle){
			throw new javax.transaction.TransactionRequiredException(trle.getMessage());
		}
		catch(javax.ejb.TransactionRolledbackLocalException trle){
			throw new javax.transaction.TransactionRolledbackException(trle.getMessage());
		}
		catch(javax.ejb.NoSuchObjectLocalException trle){
			throw new java.rmi.NoSuchObjectException(trle.getMessage());
		}
		catch(EJBException ex){
			throw new java.rmi.RemoteException(ex.getMessage());
		}
	}

	/**
	 * This method is called after every remote method invocation.
	 * It calls postInvoke and maps its local exceptions to remote ones.<br>
	 *
	 */
	public void postInvokeRemote(RequestCtx rctx) throws java.rmi.RemoteException {
		TraceEjb.debugIc("JFactory.postInvokeRemote");

		try{
			postInvoke(rctx);
			return;
		}
		catch(javax.ejb.TransactionRequiredLocalException trle){
			throw new javax.transaction.TransactionRequiredException(trle.getMessage());
		}
		catch(javax.ejb.TransactionRolledbackLocalException trle){
			throw new javax.transaction.TransactionRolledbackException(trle.getMessage());
		}
		catch(javax.ejb.NoSuchObjectLocalException trle){
			throw new java.rmi.NoSuchObjectException(trle.getMessage());
		}
		catch(EJBException ex){
			throw new java.rmi.RemoteException(ex.getMessage());
		}
	}

	/**
	 * Set up the transaction context of the request.
	 */
	 abstract void checkTransaction(RequestCtx rctx) throws SystemException;

	/**
	 * Apply the container-managed transaction attribute of the request:
	 * suspend or begin transactions as the attribute requires and record
	 * the current and the suspended client transaction in the request context.
	 *
	 */
	protected void checkTransactionContainer(RequestCtx rctx){
		// Attributes handled below: TX_NOT_SET leaves rctx as built. TX_NEVER fails inside a
		// transaction and TX_MANDATORY fails outside one. TX_NOT_SUPPORTED and TX_REQUIRES_NEW
		// suspend the caller's transaction. TX_REQUIRES_NEW always begins a new one, and
		// TX_REQUIRED begins one only when none is active. Any other attribute runs in whatever
		// transaction the caller has.
		int txAttr = rctx.txAttr;

		TraceEjb.debugTx("JFactory.checkTransactionContainer"
			+ ": Transaction Attribute = " + MethodDesc.getTxAttributeName(txAttr));

		// No transaction handling for this attribute
		if (txAttr == MethodDesc.TX_NOT_SET) return;
		rctx.mustCommit = false;

		Transaction prevClientTransaction = null;
		Transaction currentTransaction = null;
		try	{
			// A failure here is only logged, and the call proceeds as if no transaction were
			// active.
			currentTransaction = tm.getTransaction();
		} catch (SystemException e){
			TraceEjb.error("SystemException while getting transaction:", e);
		}

		if (txAttr == MethodDesc.TX_NEVER && currentTransaction != null){
			TraceEjb.verbose("Never and transaction not null");
			throw new javax.ejb.EJBException(
				"Never attribute = caller must not be in a transaction");
		}

		if (txAttr == MethodDesc.TX_MANDATORY && currentTransaction == null){
			TraceEjb.verbose("Mandatory and not in transaction");
			throw new
				javax.ejb.TransactionRequiredLocalException("Mandatory attribute = caller must be in a transaction");
		}

		// Suspend the caller's transaction for attributes that run outside of it
		if(currentTransaction != null
			 && (txAttr == MethodDesc.TX_REQUIRES_NEW
				 || txAttr == MethodDesc.TX_NOT_SUPPORTED)){
			try	{
				prevClientTransaction = tm.suspend();
				// Cleared so that rctx.currTx does not point at the suspended transaction.
				currentTransaction = null;
			}catch (SystemException e){
				TraceEjb.error("Cannot suspend transaction:\n",e);
				throw new
					javax.ejb.EJBException( "Cannot suspend transaction", e);
			}
		}

		// Start a new transaction: always for TX_REQUIRES_NEW, for TX_REQUIRED only without a current one
		if( txAttr == MethodDesc.TX_REQUIRES_NEW
			|| (txAttr == MethodDesc.TX_REQUIRED
					&& currentTransaction == null) ){
			try	{
				tm.begin();
				// Set only after begin succeeds, so postInvoke never commits a transaction it did
				// not start.
				rctx.mustCommit = true;
				currentTransaction = tm.getTransaction();
			}catch (NotSupportedException e){
				TraceEjb.error("Cannot start a transaction: NotSupportedException");
				resumeClientTx(prevClientTransaction);
				throw new
					javax.ejb.EJBException("Nested Transactions Not Supported");
			}catch (SystemException e){
				TraceEjb.error("Cannot start a transaction:\n",e);
				resumeClientTx(prevClientTransaction);
				throw new
					javax.ejb.EJBException("Cannot start a transaction: SystemException");
			}

		}
		rctx.currTx = currentTransaction;
		rctx.clientTx = prevClientTransaction;
	};

	/**
	 * Resume a suspended client transaction, if any. A failed resume is only logged.
	 */
	private void resumeClientTx(Transaction tx){
		if (tx != null) {
			try {
				tm.resume(tx);
			} catch (Exception ute) {
				TraceEjb.error("Cannot resume transaction", ute);
			}
		}
	}

	/**
	 * Makes a home wrapper made by the deploy-time tool: its class, loaded by the bean's loader, is
	 * built from the bean's descriptor and this factory, under the given factory type.
	 */
	protected Object newHome(String name, Class factoryType) throws Exception {
		Class c = cont.getClassLoader().loadClass(name);
		return c.getConstructor(new Class[] { BeanDesc.class, factoryType }).newInstance(new Object[] { dd, this });
	}

	/**
	 * Check TEAS_VERSION of the bean.
	 */
	protected void checkTeasVersion(String homeClassName){
		// Load the class
		Class cls = null;
		// Every failure in this check is only logged. A bean with a missing class, a missing field
		// or a different version still deploys.
		try{
		   cls = cont.getClassLoader().loadClass(homeClassName);
		} catch (java.lang.ClassNotFoundException e){
			TraceEjb.error("JFactory.checkTeasVersion(): "
				+ "Failed to find class "+homeClassName + e);
			return;
		}

		// Get the required value of the field TEAS_VERSION
		String tvFldName = "TEAS_VERSION";
		Field tvField = null;
		String tvValue = null;
		try{
			tvField = cls.getDeclaredField(tvFldName);
			// The field must be static, since it is read with a null instance. A null value counts
			// as a mismatch.
			tvValue = (String)tvField.get(null);
		}catch(NoSuchFieldException e){
			TraceEjb.error("JFactory.checkTeasVersion(): "
				+ "Failed to find field " +tvFldName
				+ " of class "+homeClassName
				+ ": " + e);
			return;
		}catch (IllegalAccessException e){
			TraceEjb.error("JFactory.checkTeasVersion(): "
				+ "Failed to get the value of the field " +tvFldName
				+ " of class "+homeClassName
				+ ": " + e);
			return;
		}
		if (!com.melnetix.teas_ejb.lib.Version.NUMBER.equals(tvValue)){
			TraceEjb.error( ejbname +" bean not deployed with the same MelneTix version. "
				+ "You have to redeploy " + cont.getFileName() + ".");
		}
		return;
	}

	/**
	 * Check if a class is available
	 *
	 * @param className the name of the class to check availability of
	 * @param mustBeUnique whether the class must be found exactly once
	 * @return true if the class is available.
	 */
	protected boolean isClassAvailable(String className, boolean mustBeUnique){
		// For example, "a.b.C" becomes "a/b/C.class".
		String resName = className.replace('.', '/')+".class";
		Enumeration resources = null;

		try{
			// The container loader must be a URLClassLoader, or the cast throws
			// ClassCastException. An IOException reports the class as unavailable.
			resources = ((java.net.URLClassLoader)cont.getClassLoader()).findResources(resName);
		}catch(IOException ioe){
			return false;
		}

		if (resources.hasMoreElements()){
			resources.nextElement();
			// With mustBeUnique set, the class counts as available only when exactly one copy is found.
			// Without it, one copy is enough.
			if (mustBeUnique){
				if (resources.hasMoreElements())
					return false;
				else
					return true;
			}else
				return true;
		}
		return false;
	}


	/**
	 * Get the classloader
	 */
	public ClassLoader myClassLoader(){
		return cont.getClassLoader();
	}


	protected JContainer cont;
	protected TransactionManager tm=null;
	protected ContainerNaming naming=null;

	protected String ejbname=null;
	protected BeanDesc dd;

	protected Properties ejb10Env=null;

	protected boolean txbeanmanaged = false;

	protected Context JNDICtx=null;

	protected Class beanclass=null;
}
