/*
 * Builds a JNDI environment context for each web application when it starts, stores it by servlet
 * ID, and sets it as the component context of ContainerNamingManager around request handling and
 * servlet init and destroy. contextInit creates the context through createNamingContext, which
 * fills it from environment entries, resource-env-refs, resource-refs, EJB refs, EJB local refs
 * and an optional UserTransaction link. The request hooks and the servlet pre-init and pre-destroy
 * hooks look the context up by servlet ID and set it when one exists. The post-init and
 * post-destroy hooks clear it to null. contextShutdown sets the context, removes the environment
 * context named "webapp/" plus the ID, then drops the map entry.
 */
package com.melnetix.webbase.startup;

import com.melnetix.naming.jndi.ContainerNamingManager;
import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Handler;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.Response;
import com.melnetix.webbase.core.WebbaseException;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.LinkRef;

/**
 * An interceptor which implements the naming requirements
 * of the servlet specification, by building an appropriate context object
 * and associating it with the calling thread while each web application
 * is processing each request.
 */

public class NamingInterceptor extends BaseInterceptor {

    /**
     * Maps each servlet ID to its naming context. A Hashtable rejects null values, so contextInit
     * stores a context only when it is non-null.
     */
    private Hashtable namingContexts = new Hashtable();





    //  ---------------------------------------------------------- Constants
    // the string that prefixes all naming contexts for webapps
    public static String WEBAPP_NAMING_PREFIX = "webapp/";

    /**
     * this method is invoked when a context is initialized.
     */
    public void contextInit(Context ctx) throws WebbaseException {
        javax.naming.Context naming = createNamingContext(ctx);
        // A context that failed partway through being filled is still non-null, so it is stored
        // and used. Only a null result leaves the app with no stored context.
        if (naming!=null) {
            namingContexts.put(ctx.getServletID(), naming);
            ContainerNamingManager.setComponentContext(naming);
        }
    }

    /**
     * this method is invoked when a context needs to be destroyed.
     */
    public void contextShutdown(Context ctx) throws WebbaseException {
        String servletID = ctx.getServletID();
        javax.naming.Context naming=(javax.naming.Context)namingContexts.get(servletID);
        if( naming != null )
            ContainerNamingManager.setComponentContext( naming );
        removeNamingContext(ctx);
        namingContexts.remove(ctx.getServletID());
    }

    //  ------------------------------------------------------ Private Methods

    private void removeNamingContext(Context ctx) {
        // The name must match the one used at creation. For example, servlet ID "shop" gives
        // "webapp/shop".
        ContainerNamingManager.removeEnvironmentContext(WEBAPP_NAMING_PREFIX + ctx.getServletID());
    }

    private javax.naming.Context createNamingContext(Context ctx) {

        javax.naming.Context naming=null;
        try {
            naming =
            ContainerNamingManager.createEnvironmentContext(
            WEBAPP_NAMING_PREFIX +
            ctx.getServletID());

            Object obj = null;

            // process environment entries, building each value from its type and string value
            Enumeration e = ctx.getEnvEntries();
            while (e.hasMoreElements()) {
                String envName = (String)e.nextElement();
                String envType =  ctx.getEnvEntryType(envName);
                String envValue = ctx.getEnvEntryValue(envName);
		try {
		    // Each value comes from a public constructor that takes one String. For example, type
		    // java.lang.Integer and value "42" give the Integer 42. stringClass is filled with
		    // String.class on first use and reused afterwards.
		    obj = Class.forName(envType).getConstructor(new Class[] { (stringClass == null ? (stringClass = classLiteral("java.lang.String")) : stringClass)}).newInstance(new Object[]{envValue});
		} catch (Exception ex) {
		    // Any failure is logged and null is bound under the name. This covers an unknown
		    // class, a missing String constructor or a throwing constructor. The entry is not
		    // skipped.
		    obj = null;
                    log("Invalid environment entry " + envName, ex);
		}
                // rebind replaces any existing binding, so for a repeated name the last value
                // wins.
                naming.rebind(envName,obj);
            }

            // process resource-env-ref's
            Hashtable links;
            Enumeration linkNames;
            links = ctx.getResourceEnvRefTypes();
            linkNames = links.keys();
            while (linkNames.hasMoreElements()) {
                String linkName = (String) linkNames.nextElement();
                String type = (String) links.get(linkName);
                String link = (String)ctx.getAppInfo().getResourceEnvRefJNDIs().get(linkName);
                // A resource-env-ref with no JNDI name in the app info is logged and left unbound.
                if( link == null ) {
                    log("Didn't define JNDI name for resource-env-ref " + linkName);
                } else {
                    // The LinkRef makes a lookup of linkName resolve to the mapped JNDI name.
                    naming.rebind(linkName, new LinkRef(link));
                }
            }

            // process resource-ref's
            linkNames = ctx.getResourceRefTypes().keys();

            while (linkNames.hasMoreElements()) {
                String linkName = (String) linkNames.nextElement();
                String type = (String) links.get(linkName);
                // The target is read from getResourceRefJNDIs. As with resource-env-refs, a
                // missing mapping is only logged.
                String link = (String)ctx.getAppInfo().getResourceRefJNDIs().get(linkName);
                if( link == null ) {
                    log("Didn't define JNDI name for resource-ref " + linkName);
                } else {
                    naming.rebind(linkName, new LinkRef(link));
                }
            }

            // process ejb-ref's
            links = ctx.getEjbRefLinks();
            linkNames = links.keys();
            while (linkNames.hasMoreElements()) {
                String linkName = (String) linkNames.nextElement();
                String link = (String) links.get(linkName);
                // EJB ref link values are bound as link targets exactly as given, with no prefix.
                naming.rebind(linkName, new LinkRef(link));
            }

            // process ejb-local-ref's
            links = ctx.getEjbLocalRefLinks();
            linkNames = links.keys();
            while (linkNames.hasMoreElements()) {
                String linkName = (String) linkNames.nextElement();
                String link = (String)ctx.getAppInfo().getEjbLocalRefJNDIs().get(linkName);
                LinkRef linkRef;
                // A JNDI name from the app info takes precedence over the declared link. Either
                // way the target is "java:ejb/" plus the name plus "Home_L". For example, "Cart"
                // gives "java:ejb/CartHome_L".
                if( link != null ) {
                    linkRef=new LinkRef("java:ejb/"+link+"Home_L");
                } else {
                    String linkValue = (String) links.get(linkName);
                    linkRef=new LinkRef("java:ejb/"+linkValue+"Home_L");
                }
                naming.rebind(linkName, linkRef);
            }

            // set up UserTransaction
            final String utName = "javax.transaction.UserTransaction";
            final String compName = "comp/UserTransaction";
            obj = null;
            try {
                // Any exception from the lookup, or a null result, means no comp/UserTransaction
                // link is bound.
                obj = ContainerNamingManager.getInitialContext().lookup(utName);
            } catch (Exception utEx) {
                obj = null;
            }
            if( obj != null) {
                naming.rebind(compName, new LinkRef(utName));
            }
        } catch (Throwable t) {
            // Errors are logged rather than thrown. The method then returns whatever it holds:
            // null if creation itself failed, otherwise a possibly partial context.
            log("Error in creating naming context for webapp " + ctx.getServletID(), t);
        }

        return naming;
    }


    /**
     * The context is set only if one is stored for the servlet ID. For an unknown ID, the current
     * component context is left as it was.
     */
    public int preService(Request request, Response response) {
        String servletID=request.getServletID();
        javax.naming.Context naming=(javax.naming.Context)namingContexts.get(servletID);
        if( naming != null )
            ContainerNamingManager.setComponentContext( naming );
        return 0;
    }

    /**
     * Same lookup and set as preService, done at request mapping.
     */
    public int requestMap(Request request) {
        String servletID=request.getServletID();
        javax.naming.Context naming=(javax.naming.Context)namingContexts.get(servletID);
        if( naming != null ) {
            ContainerNamingManager.setComponentContext( naming );
        }
        return 0;
    }

    /**
     * Sets the app's context again after the body is handled, again only when one is stored.
     */
    public int afterBody(Request request, Response response) {
        String servletID=request.getServletID();
        javax.naming.Context naming=(javax.naming.Context)namingContexts.get(servletID);
        if( naming != null )
            ContainerNamingManager.setComponentContext( naming );
        return 0;
    }


    /**
     * this method is invoked before a servlet is initialized.
     * We bind the web application's naming context to the thread.
     */
    public void preServletInit
    (Context ctx, Handler wrapper) throws WebbaseException {
        String servletID=ctx.getServletID();
        // Sets the context before a servlet initializes, so its init code sees the app's
        // environment.
        javax.naming.Context naming=(javax.naming.Context)namingContexts.get(servletID);
        if( naming != null )
            ContainerNamingManager.setComponentContext( naming );
    }

    /**
     * this method is invoked after a servlet initialization.
     * We clear the component naming context.
     */
    public void postServletInit
    (Context ctx, Handler wrapper) throws WebbaseException {
        // Clears the component context whether or not preServletInit set one.
        ContainerNamingManager.setComponentContext(null);
    }

    /**
     * this method is invoked before a servlet is destroyed.
     * We bind the web application's naming context to the thread.
     */
    public void preServletDestroy
    (Context ctx, Handler wrapper) throws WebbaseException {
        String servletID=ctx.getServletID();
        // Sets the context before a servlet is destroyed, mirroring preServletInit.
        javax.naming.Context naming=(javax.naming.Context)namingContexts.get(servletID);
        if( naming != null )
            ContainerNamingManager.setComponentContext( naming );
    }

    /**
     * this method is invoked after a servlet is destroyed.
     * We clear the component naming context.
     */
    public void postServletDestroy
    (Context ctx, Handler wrapper) throws WebbaseException {
        // Clears the component context whether or not preServletDestroy set one.
        ContainerNamingManager.setComponentContext(null);
    }



	/**
	 * Caches String.class for the constructor lookup; it stays null until first needed.
	 */
	static Class stringClass;

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError that carries the same message.
	 */
	static Class classLiteral (String className) {
		try {
	    		return Class.forName(className);
		} catch (ClassNotFoundException e) {
	   		// Programmer error
	    		throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
