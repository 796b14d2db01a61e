package com.melnetix.teas_ejb.container.cmp2.xml;

import java.lang.reflect.Method;

/**
 * A query of a CMP 2.x entity given in EJB-QL, with its result-type-mapping.
 */
public class CMPQlQueryMetaData extends CMPQueryMetaData {

	private String ejbQl;
	private boolean resultLocal;

	public CMPQlQueryMetaData(Method method, String ejbQl, boolean resultLocal) {
		super(method);
		this.ejbQl = ejbQl;
		this.resultLocal = resultLocal;
	}

	public String getEjbQl() {
		return ejbQl;
	}

	public boolean isResultTypeMappingLocal() {
		return resultLocal;
	}
}
