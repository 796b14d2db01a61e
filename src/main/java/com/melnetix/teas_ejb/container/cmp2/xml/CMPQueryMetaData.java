package com.melnetix.teas_ejb.container.cmp2.xml;

import java.lang.reflect.Method;

/**
 * A query of a CMP 2.x entity: the finder or ejbSelect method it serves.
 */
public class CMPQueryMetaData {

	private Method method;

	public CMPQueryMetaData(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}

	/** No read-ahead is configured: rows are read when the query runs. */
	public Object getReadAhead() {
		return null;
	}
}
