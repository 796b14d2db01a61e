/*
 * Holds LDAP connection settings, publishes them as a JNDI Reference that
 * DataSourceLDAPImplFactory rebuilds from, and opens DirContexts against the stored URL. The
 * no-argument getDirContext delegates to the two-argument form with the stored credentials. That
 * form caches its context in ldapCtx, so later calls with the same credentials reuse it, while
 * other credentials get a fresh, uncached context each time. Settings should be set before the
 * first context is built, because changing them does not clear the cached one.
 */
package com.melnetix.teas.ldap;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Objects;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 *
 * <p>将LDAP目录连接封装为数据源的实现类
 *
 */
public class DataSourceLDAPImpl implements DataSourceLDAP, Referenceable, Serializable {

	private String pDataSourceName = null;// 对应为jndi配置属性中的name

	private String pPassword = null;

	private String pUrl = null;

	private String pUserName = null;
	
	private String pBinAttribs = null;

	/**
	 * Built on the first getDirContext call with the configured credentials and then shared
	 * with later calls that pass those same credentials.
	 */
	private DirContext ldapCtx = null;
	

	public String getDataSourceName() {
		return pDataSourceName;
	}

	public void setDataSourceName(String ds) {
		this.pDataSourceName = ds;
	}

	public String getUserName() {
		return this.pUserName;
	}

	public void setUserName(String un) {
		this.pUserName = un;
	}

	public String getPassword() {
		return this.pPassword;
	}

	public void setPassword(String pw) {
		this.pPassword = pw;
	}

	public String getUrl() {
		return this.pUrl;
	}

	public void setUrl(String url) {
		this.pUrl = url;
	}

	@Override
	public Reference getReference() throws NamingException {
		// The class name and factory name let a JNDI lookup hand these four string addresses to
		// DataSourceLDAPImplFactory, which reads them back by the same keys.
		Reference rf = new Reference(this.getClass().getName(), "com.melnetix.teas.ldap.DataSourceLDAPImplFactory", null);
		rf.add(new StringRefAddr("datasource.name", this.getDataSourceName()));
		rf.add(new StringRefAddr("datasource.url", this.getUrl()));
		rf.add(new StringRefAddr("datasource.username", this.getUserName()));
		rf.add(new StringRefAddr("datasource.password", this.getPassword()));
		return rf;
	}

	@Override
	public void setBinAttribs(String binAttribs) {
		this.pBinAttribs=binAttribs;
	}


	@Override
	public DirContext getDirContext() throws NamingException {
		if(null==ldapCtx) {
			return getDirContext(this.pUserName,this.pPassword);
		}else {
			return ldapCtx;
		}
	}
	

	/**
	 * 获取DirContext对象
	 *
	 * @return DirContext对象
	 */
	@Override
	public DirContext getDirContext(String userName,String password) throws NamingException {
		DirContext ctx = ldapCtx;
		// The comparison is null-aware, so a null argument matches a null stored value; for
		// example, passing the stored user and password returns ldapCtx when it already exists.
		boolean shared = Objects.equals(userName, this.pUserName) && Objects.equals(password, this.pPassword);
		if(null==ctx || !shared) {
			try {
		      Hashtable env = new Hashtable(11);
		      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		      env.put(Context.PROVIDER_URL, this.pUrl);

		      // Principal and credentials are added only when both are non-null and non-empty;
		      // otherwise the context is opened without them.
		      if (userName != null && password != null &&
		          !userName.equals("") && !password.equals("")) {
		        env.put(Context.SECURITY_PRINCIPAL, userName);
		        env.put(Context.SECURITY_CREDENTIALS, password);
		      }
		      if(this.pBinAttribs != null){
					env.put("java.naming.ldap.attributes.binary",pBinAttribs);
				}
		     
		      // Cached only for the configured credentials and only after construction succeeds,
		      // so a failed attempt leaves the cache empty and the next call tries again.
		      ctx=new InitialDirContext(env);
		      if (shared) {
		        ldapCtx=ctx;
		      }
			} catch (NamingException ne) {
				throw ne;
		    } catch (Exception ex) {
		      // Non-naming failures are rethrown as a NamingException carrying only this message,
		      // without the original cause.
		      throw new NamingException("Unexpected exception in getDirContext");
		    }
		}
	      return ctx;
	}

}
