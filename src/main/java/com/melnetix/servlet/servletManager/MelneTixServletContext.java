/*
 * Gives servlets their ServletContext view of the container. Servlet lookup, MIME types and server
 * info go to the ServletManager passed in, and log messages go to an optional LogChannel. File
 * paths are resolved against a document root. One Properties table, initArgs, holds both the init
 * parameters and the context attributes, so a value written with setAttribute can be read back
 * through getInitParameter and the reverse.
 */
package com.melnetix.servlet.servletManager;

import com.pelbevia.logging.LogChannel;
import com.melnetix.servlet.service.ServletServiceManager;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class MelneTixServletContext implements ServletContext {

    private String name;        
    private LogChannel logChannel;
    private ServletManager servletManager;
    private Properties initArgs;

	public String getServletContextName() {
		return null;
	}

	

	public Set getResourcePaths(String path) {
		return null;
	}
    /**
     * Prefix for getRealPath; the constructor makes sure it ends in a slash, so a relative path
     * can be appended directly.
     */
    private String docRoot;

    /**
      * Create a ServletContext.
      * 
      * @param String name: the name of the context
      * @param LogChannel logChannel: the channel to log events to
      * @param ServletManager servletManager: the manager the context is using
      * @param Properties initArgs: properties attached to the ServletContext
      * @param String docRoot: the prefix for unprocessed web content
      */
    protected MelneTixServletContext(String name,
                               LogChannel logChannel,
                               ServletManager servletManager,
                               Properties initArgs,
                               String docRoot) {
        this.name = name;
        this.logChannel = logChannel;
        this.servletManager = servletManager;
        if (initArgs == null) {
        	initArgs = new Properties();
        }
        this.initArgs = initArgs;
        // docRoot always ends with "/"
        if (docRoot == null) {
            // Without a document root, paths resolve from the filesystem root, so "a.html" becomes
            // "/a.html".
            docRoot = "/";
        }
        else if(!docRoot.endsWith("/")) {
            // For example, "/web" becomes "/web/".
            docRoot = docRoot+"/";
        }
        this.docRoot = docRoot;
    }

    public Servlet getServlet(String name) throws ServletException {
        // The lookup is passed to the manager, and any ServletException it throws reaches the
        // caller.
        return servletManager.get(name);
    }

    public Enumeration getServlets() {
        return servletManager.getServlets();
    }
    public void log(String message) {
        if (logChannel != null) {
            // Messages go out at level 6 only when a channel was supplied; without one they are
            // dropped.
            logChannel.write(6, message);
        }
    }


    public void log(Exception exception, String message) {
        if (logChannel != null) {
            logChannel.write(6, message,
                             exception);
        }
    }
    /**
      * Return the real path to a file 
      *
      * @param String path: the filename to return the real path of
      */

    public String getRealPath(String path) {
        if (path == null) {
            // A null path returns the document root itself.
            return docRoot;
        }
        // The check uses the platform separator, so with docRoot "/web/" on a system whose
        // separator is "/", "/a.html" loses its leading slash and becomes "/web/a.html" instead of
        // "/web//a.html".
        if (path.startsWith(File.separator)) {
            return docRoot+path.substring(1);
        }

        return  docRoot+path;
    }

    public String getMimeType(String file) {
        return servletManager.getMimeType(file);
    }

    /*
     * Return the server information string.
     */        
    public String getServerInfo() {
        return servletManager.getServerInfoString();
    }


    public int getMajorVersion() {
        // Together with getMinorVersion this reports servlet API version 2.2.
        return 2;
    }

    public int getMinorVersion() {
        return 2;
    }
    //
    // API 2.2 methods
	public ServletContext getContext(String uripath) {
        return null;
	}

	public URL getResource(String path) throws MalformedURLException {
		throw new Error("not implemented");
	}


	public InputStream getResourceAsStream(String path) {
		throw new Error("not implemented");
	}


	public RequestDispatcher getRequestDispatcher(String path) {
		throw new Error("not implemented");
	}


	public void log(String message, Throwable throwable) {
		if (logChannel != null) {
			logChannel.write(6,
							 message, throwable);
		}
	}

	// Attributes

	public Object getAttribute(String name) {
		// Reads from the same table as getInitParameter, so every init parameter is also visible
		// as an attribute.
		return this.initArgs.getProperty(name);
	}

	public Enumeration getAttributeNames() {
		return this.initArgs.propertyNames();
	}

	public void setAttribute(String name, Object object) {
		// Only the value's toString() is stored, so getAttribute returns a String and not the
		// original object; a null object throws NullPointerException.
		this.initArgs.put(name, object.toString());
	}

	public void removeAttribute(String name) {
		this.initArgs.remove(name);
	}

	public RequestDispatcher getNamedDispatcher(String name) {
		throw new Error("not implemented");
	}


	public String getInitParameter(String name) {
		return this.initArgs.getProperty(name);
	}

	public Enumeration getInitParameterNames() {
		return this.initArgs.propertyNames();
	}

	public String getName() {
		return this.name;
	}

	public LogChannel getLogChannel() {
		return this.logChannel;
	}

	
	
	public Enumeration getServletNames() {		
		// The names come from the global container's manager and not from the servletManager field
		// of this context.
		return ServletServiceManager.getServletContainer().getServletManager().getServletNames();
	}
}
