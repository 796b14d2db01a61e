package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.xml.CMPQueryMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * The query commands of a CMP 2.x entity by method name: findByPrimaryKey and the EJB-QL finders
 * and ejbSelect methods of its descriptor.
 */
public class JDBCQueryManager {

	private CMPPersistenceStoreManager manager;
	private Map commands = new HashMap();

	public JDBCQueryManager(CMPPersistenceStoreManager manager) {
		this.manager = manager;
	}

	/** Compiles every query, so a bad one fails the deployment. */
	public void start() throws DeploymentDescException {
		commands.put("findByPrimaryKey", new FindByPrimaryKeyQuery(manager,
				new CMPQueryMetaData(manager.getMetaData().getFindByPrimaryKey())));
		List queries = manager.getMetaData().getQueries();
		for (int i = 0; i < queries.size(); i++) {
			CMPQueryMetaData q = (CMPQueryMetaData) queries.get(i);
			commands.put(q.getMethod().getName(), new JDBCEJBQLQuery(manager, q));
		}
	}

	public JDBCQueryCommand getQueryCommand(String method) throws FinderException {
		JDBCQueryCommand c = (JDBCQueryCommand) commands.get(method);
		if (c == null)
			throw new FinderException("No query for " + method + " of " + manager.getMetaData().getEjbName());
		return c;
	}
}
