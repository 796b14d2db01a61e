/*
 * JNDI object factory that turns a Reference produced by DataSourceLDAPImpl.getReference back into
 * a configured DataSourceLDAPImpl.
 */
package com.melnetix.teas.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * 根据Reference中的属性创建DataSourceLDAPImpl实例的对象工厂。
 *
 */
public class DataSourceLDAPImplFactory implements ObjectFactory {

	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
			throws Exception {

		Reference ref = (Reference) obj; // get the reference everything is based
		// Any other class name yields null, which tells JNDI that this factory cannot build the
		// object; a Reference lacking one of the four keys fails at getContent.
		if (ref.getClassName().equals("com.melnetix.teas.ldap.DataSourceLDAPImpl")) {
			// 创建DataSourceLDAPImpl的实例，并从引用中填充其属性
			DataSourceLDAPImpl ds = new DataSourceLDAPImpl();
			ds.setDataSourceName((String) ref.get("datasource.name").getContent());
			ds.setUrl((String) ref.get("datasource.url").getContent());
			ds.setUserName((String) ref.get("datasource.username").getContent());
			ds.setPassword((String) ref.get("datasource.password").getContent());
			return ds;
		} else {
			return null;
		}
	}

}
