/*
 * Lazily created singleton that opens the default InitialContext, optionally a CORBA naming
 * context, and a server subcontext named MS1, creating MS1 if it is absent. Component and
 * environment context calls pass straight to ContainerNamingManager. getEnv returns the CORBA
 * context's environment, so it is null unless the CORBA branch ran.
 */
package com.melnetix.teas.naming;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.common.Env;
import com.melnetix.naming.ContainerNaming;
import com.melnetix.naming.jndi.ContainerNamingManager;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * 这里是为client程序（application）和Tongserver应用程序（包括tongserver内部的ejb容器和web容器）
 * 创建命名和命名上下文的实现类。
 * 
 */
public class NamingManager implements ContainerNaming {
	
	private static LogChannel logger = null;

	private static final String JNDI_PREFIX = "java:comp/env/";

	private ThreadLocal threadContext = new ThreadLocal();

	private InitialContext ictx = null;
	
	private Context serverContext = null;

	private InitialContext corbaIctx = null;

	private Hashtable myEnv = null;

	private static NamingManager unique = null;

	/**
	 * Any NamingException escaping here leaves unique null, so the next getInstance call attempts
	 * construction again.
	 */
	private NamingManager() throws NamingException {
		// 获取Tongserver日志通道
		logger = Logger.getCentralLogger().getChannel("Tongserver");
		this.ictx = new InitialContext();
		if (Env.isDavid()) {// 使用CosNaming上下文
			logger.write(7, "CosNaming Context Init");
			Properties dcnProp = new Properties();
			dcnProp.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");
			// 'david.CosNaming.default_host'未定义默认为'localhost',端口'david.CosNaming.default_port'未定义 默认端口为'14727'
			String defaultHost = System.getProperty("david.CosNaming.default_host", "localhost");
			String defaultPort = System.getProperty("david.CosNaming.default_port", "14727");
			dcnProp.put(Context.PROVIDER_URL, "iiop://" + defaultHost + ":" + defaultPort);
			try {
				corbaIctx = new InitialContext(dcnProp);
				myEnv = corbaIctx.getEnvironment();
			} catch (NamingException ne) {
				// The failure is logged at level 3 before being rethrown, so getInstance fails
				// instead of returning a manager without the CORBA context.
				logger.write(3,
						new StringBuffer().append("NamingManager (Corba): ").append(ne.getExplanation()).toString());
				throw ne;
			}
		}

		// 查找服务器上下文，不存在时创建
		String contextName = "MS1";
		try {
			// The lookup comes first so an existing MS1 binding is reused; only
			// NameNotFoundException triggers creation, and other naming errors propagate.
			this.serverContext = (Context) this.ictx.lookup(contextName);
		} catch (NameNotFoundException nnfe) {
			this.serverContext = this.ictx.createSubcontext(contextName);
		}

	}

	public static NamingManager getInstance() throws NamingException {
		// Only the first successful call constructs the manager; later calls return that same
		// instance.
		if (unique == null) {
			unique = new NamingManager();
		}
		return unique;
	}

	public InitialContext getInitialContext() {
		return ictx;
	}

	public InitialContext getCorbaInitialContext() {
		return corbaIctx;
	}

	@Override
	public Context createEnvironmentContext(String name) throws NamingException {
		return ContainerNamingManager.createEnvironmentContext(name);
	}

	@Override
	public void removeEnvironmentContext(String name) {
		ContainerNamingManager.removeEnvironmentContext(name);
	}

	@Override
	public Context getComponentContext() {
		return ContainerNamingManager.getComponentContext();
	}

	@Override
	public Context setComponentContext(Context ctx) {
		return ContainerNamingManager.setComponentContext(ctx);
	}

	@Override
	public Hashtable getEnv() {
		return myEnv;
	}

	@Override
	public Context createImmutableEnvironmentContext(String name) throws NamingException {
		return null;
	}

	@Override
	public Context getServerContext() {
		return this.serverContext;
	}

}
