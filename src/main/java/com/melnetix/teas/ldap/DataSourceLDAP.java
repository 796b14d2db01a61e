/*
 * Contract for an LDAP directory source: a binary-attribute setting, plus two ways to obtain a
 * DirContext, one with stored credentials and one with credentials the caller supplies.
 */
package com.melnetix.teas.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 *
 * <p>DataSourceLDAP的接口
 *
 */
public interface DataSourceLDAP {

	void setBinAttribs(String binAttribs) throws NamingException;

	/**
	 * 获取DirContext对象
	 *
	 * @return DirContext对象
	 */
	DirContext getDirContext() throws NamingException;

	/**
	 * 获取DirContext对象
	 *
	 * @return DirContext对象
	 */
	DirContext getDirContext(String userName,String password) throws NamingException;

}
