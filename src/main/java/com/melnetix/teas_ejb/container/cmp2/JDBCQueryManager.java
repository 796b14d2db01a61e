package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.xml.CMPQueryMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * The query commands of a CMP 2.x entity by method: findByPrimaryKey and the EJB-QL finders and
 * ejbSelect methods of its descriptor.
 */
public class JDBCQueryManager {

	private CMPPersistenceStoreManager manager;
	private Map commands = new HashMap();

	public JDBCQueryManager(CMPPersistenceStoreManager manager) {
		this.manager = manager;
	}

	/** Compiles every query, so a bad one fails the deployment. */
	public void start() throws DeploymentDescException {
		commands.put(manager.getMetaData().getFindByPrimaryKey(), new FindByPrimaryKeyQuery(manager,
				new CMPQueryMetaData(manager.getMetaData().getFindByPrimaryKey())));
		List queries = manager.getMetaData().getQueries();
		for (int i = 0; i < queries.size(); i++) {
			CMPQueryMetaData q = (CMPQueryMetaData) queries.get(i);
			commands.put(q.getMethod(), new JDBCEJBQLQuery(manager, q));
		}
	}

	/** The command of the method of that name whose parameters take args, so overloads stay apart. */
	public JDBCQueryCommand getQueryCommand(String method, Object[] args) throws FinderException {
		for (Iterator i = commands.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			Method m = (Method) e.getKey();
			if (m.getName().equals(method) && accepts(m.getParameterTypes(), args))
				return (JDBCQueryCommand) e.getValue();
		}
		throw new FinderException("No query for " + method + " of " + manager.getMetaData().getEjbName());
	}

	/** Whether each argument fits its parameter type, a primitive type taking its wrapper. */
	private static boolean accepts(Class[] types, Object[] args) {
		if (types.length != (args == null ? 0 : args.length))
			return false;
		for (int i = 0; i < types.length; i++)
			if (args[i] != null && !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]))
				return false;
		return true;
	}
}
