package com.melnetix.webbase.startup;

import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.servlet.ServletIOException;
import com.melnetix.servlet.connectionMethods.MelneTixDirector.MelneTixDirectorConnection;
import com.melnetix.servlet.connectionMethods.http.HttpHeaders;
import com.melnetix.servlet.connectionMethods.https.HttpsHeaders;
import com.melnetix.servlet.connectionMethods.https.HttpsRequest;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.server.HttpRequest;
import com.melnetix.webbase.modules.server.HttpResponse;
import com.melnetix.webbase.util.compat.Jdk11Compat;
import com.melnetix.webbase.util.http.MimeHeaders;
import com.melnetix.webbase.util.pool.FastObjectPool;
import com.melnetix.webbase.util.pool.PoolableObjectFactory;
import com.melnetix.webpipe.core.Request;
import com.melnetix.webpipe.core.Response;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Adapter around EmbededWebbase that manages contexts and services requests.
 */
public class TabascoAdapter implements PoolableObjectFactory {

    /**
     * Set only by init(). Every method that uses tomcat or contextM depends on init having run
     * first.
     */
    private EmbededWebbase tomcat;

    private ContextManager contextM;

    /** Compatibility helper used to create class loaders
     */
    private static final Jdk11Compat jdk11Compat=
    Jdk11Compat.getJdkCompat();

    private ClassLoader parentCL;
    private ClassLoader commonCL;

    private URL commonCP[];


    private String homeDir;
    private String workDirBase;
    private String accessLogFile;

    /**
     * Adds a new context to the container current configutation. This
     * method provides support for setting the servlet-specific docBase
     * path.
     *
     * @param servletID  The servlet-specific id for the context
     * @param path       URL path for the web application context
     * @param docBase    Base URL for the context
     * @param host       Name of the host the web application is deployed
     *                   into. If host equals null the default host is used instead.
     * @param hostAlias  A comma delimited list of aliases for this host.
     * @param appInfo    Application information for the context
     *
     * @return The new context created, or null on error
     */
    public Context addContext(String servletID, String path, String docBase,
			      int sessionTimeOut, boolean clean, boolean listings,
			      String host, String hostAlias, MelneTixAppInfo appInfo)
    {
        // Returns null when init has not run.
        if(contextM==null) return null;

        // Create the new context
        Context context = contextM.createContext();
        context.setServletID(servletID);
        context.setPath(path);
        context.setDocBase(docBase);
	context.setSessionTimeOut(sessionTimeOut);
        context.setCleanWorkDir(!clean);
        context.setListings(listings);
        context.setAppInfo(appInfo);
        if (host != null)
            context.setHost( host );
        if (hostAlias != null) {
            // Aliases are split on commas without trimming. "a.com, b.com" yields "a.com" and "
            // b.com", and empty tokens are skipped.
            StringTokenizer st = new StringTokenizer( hostAlias, "," );
            try {
                while (st.hasMoreTokens())
                    context.addHostAlias(st.nextToken());
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
        // Add the new context to our contexts list
        try {
            // The context is registered before init. Null is returned if either call throws.
            contextM.addContext(context);
            context.init();
        } catch(WebbaseException e) {
            e.printStackTrace();
            return null;
        }
        return (context);
    }

    /**
     * Returns the context with the given servlet id and path, or null
     * if there is none.
     *
     * @param path  the url path
     * @param servletID  the servlet id
     */
    public Context getContext(String servletID, String path)
    {
        if(contextM==null) return null;

        // "/" and "" name the same root context.
        if ("/".equals(path)) {
	    path = "";
	}

        Context context = null;
        Enumeration cEnum = contextM.getContexts();
        Context candidate;
        while (cEnum.hasMoreElements()) {
            candidate = (Context) cEnum.nextElement();
            // Both path and servlet ID must match, and the first match wins.
            if (candidate.getPath().equals(path) &&
            candidate.getServletID().equals(servletID)) {
                context = candidate;
                break;
            }
        }

        return context;
    }

    /**
     * Removes the context with the specified path, for the specified
     * servletID, if connected to our webbase.
     */
    public void removeContext(String servletID, String path) {
        Context ctx = getContext( servletID, path );
	removeContext( ctx );
    }

    /**
     * Removes the given context, if connected to our webbase.
     */
    public void removeContext( Context ctx ) {

	// Does nothing when init has not run.
	if(contextM==null) return;

	try {
	    contextM.removeContext(ctx);
	} catch(WebbaseException e) {
	    e.printStackTrace();
	}
    }

    /** Round-robin counter used to pick a request pool. */
    private int rotator = 0;

    /**
     * Service the current request.
     */
    public void service(Request req, Response res, String servletID) throws ServletIOException {
	HttpRequest request;
	HttpResponse response;



	// The counter spreads requests across the POOL_NUMBER pools: 23 gives bucket 3. After int
	// overflow the remainder is negative, so it is negated: -2147483648 % 10 is -8, giving bucket
	// 8.
	int num_bucket = rotator % POOL_NUMBER;
	rotator++;
	if(num_bucket < 0 ) num_bucket = -num_bucket;

	try {
	    // If borrowing throws, a new request/response pair is set up directly. That pair is later
	    // offered to the pool like any borrowed one.
	    request = (HttpRequest)requestObjectPool[num_bucket].borrowObject();
	    response = (HttpResponse)request.getResponse();
	} catch (Exception ex) {

	    request = new HttpRequest();
	    response = new HttpResponse();

	    contextM.initRequest(request, response);
	}


	try {
	    // A failure to attach the socket or streams is only printed, and processing continues.
	    request.setSocketAndStreams( req.getRequestAdapter().getSocket(),req.getInputStream(), res.getOutputStream());
	    response.setSocket( req.getRequestAdapter().getSocket() );
	} catch (Exception exOuter) {
	    exOuter.printStackTrace();
	}
	request.setRequest30(req);
	response.setResponse30(res);
	request.setUseDirector(false);
	request.setMethod(req.getMethod());
	request.protocol().setString(req.getProtocol());
	request.setRequestURI(req.getRequestURI());
	request.setServletID( servletID );
        request.scheme().setString( req.getScheme() );
	byte queryB[] = null;
	String queries = req.getQueryString();
	if(queries !=null) {
	    // The query string is converted with the platform default charset.
	    queryB = queries.getBytes();
	    request.query().setBytes( queryB, 0, queryB.length );
	}

	MimeHeaders mimeHeaders = request.getMimeHeaders();

	// get headers from servlet request into our form
	if("https".equalsIgnoreCase(req.getScheme())) {
	    HttpsHeaders headers = ((HttpsRequest)req.getRequestAdapter()).getHeaders();

	    Enumeration nameEnum = headers.getNames();
	    while( nameEnum.hasMoreElements()) {
		String header = (String) nameEnum.nextElement();
		String values[] = headers.getValues(header);
		// Each value of a repeated header is added as a separate entry, in order.
		for(int i=0; i<values.length; i++) {
		    mimeHeaders.addValue( header).setString( values[i] );
		}
	    }
	}
	else {
	    HttpHeaders headers = ((com.melnetix.servlet.connectionMethods.http.HttpRequest)req.getRequestAdapter()).getHeaders();

    Enumeration nameEnum = headers.getNames();
    while( nameEnum.hasMoreElements()) {
        String header = (String) nameEnum.nextElement();
        String values[] = headers.getValues(header);
        for(int i=0; i<values.length; i++) {
        mimeHeaders.addValue( header).setString( values[i] );
        }
    }
	}

	// XXX set remoteHost remoteAddr here too !!!!


	request.setState(3);

	contextM.service(request, response);

	try {
	    // Runs only if service returns normally. Failures to return the object are ignored.
	    requestObjectPool[num_bucket].returnObject(request);
	} catch(Exception ex) {
	}
    }

    /**
     * Service the current request received through the director connection.
     */
    public void serviceDirector(Request req, Response res, String servletID)
    throws ServletIOException {
	HttpRequest request;
	HttpResponse response;



	int num_bucket = rotator % POOL_NUMBER;
	rotator++;
	if(num_bucket < 0 ) num_bucket = -num_bucket;


	try {
	    request = (HttpRequest)requestObjectPool[num_bucket].borrowObject();
	    response = (HttpResponse)request.getResponse();
	} catch (Exception ex) {

	    request = new HttpRequest();
	    response = new HttpResponse();

	    contextM.initRequest(request, response);
	}

    // Requests served here must come through a director connection.
    MelneTixDirectorConnection conn = (MelneTixDirectorConnection)req.getRequestAdapter();

	try {
	    request.setSocketAndStreams( conn.getSocket(),req.getInputStream(), res.getOutputStream());
	    response.setSocket( conn.getSocket() );
	} catch (Exception exOuter) {
	    exOuter.printStackTrace();
	}

    X509Certificate[] certChain;
    // SSL attributes
    certChain=conn.getSSLX509Certificate();
    // SSL attributes are set only when the connection supplies them. They use the standard servlet
    // request attribute names.
    if( certChain!=null )
        request.setAttribute("javax.servlet.request.X509Certificate",
        certChain);
    String cipherSuite = conn.getSSLCipherSuite();
    if( cipherSuite != null )
        request.setAttribute("javax.servlet.request.cipher_suite",
          cipherSuite);
    Integer keySize = conn.getSSLKeySize();
    if( keySize != null )
        request.setAttribute("javax.servlet.request.key_size",
	keySize);


	request.setRequest30(req);
	response.setResponse30(res);
	// Marks the request as coming through the director, unlike service().
	request.setUseDirector(true);
	request.setMethod(req.getMethod());
	request.protocol().setString(req.getProtocol());
	request.setRequestURI(req.getRequestURI());
	request.setServletID( servletID );
        request.scheme().setString( req.getScheme() );
	byte queryB[] = null;
	String queries = req.getQueryString();
	if(queries !=null) {
	    queryB = queries.getBytes();
	    request.query().setBytes( queryB, 0, queryB.length );
	}


    /*** Copy all the headers (XXX: find a faster way) ***/
    MimeHeaders mimeHeaders = request.getMimeHeaders();

    // get headers from the director connection
    Hashtable headers = conn.getRequestHeaders();
    Enumeration nameEnum = headers.keys();
    while( nameEnum.hasMoreElements()) {
	String header = (String) nameEnum.nextElement();
	// Each header name maps to a Vector of String values.
	Vector hv = (Vector) headers.get( header );

	int sz = hv.size();
	for( int i=0; i< sz; i++ ) {
	    String value = (String) hv.elementAt(i);
	    mimeHeaders.addValue( header).setString( value );
	}
    }


	request.setState(3);

	contextM.service(request, response);

	try {
	    requestObjectPool[num_bucket].returnObject(request);
	} catch(Exception ex) {
	}
    }






    // -------------------- Config --------------------

    /** Set the parent class loader
     */
    public void setParentLoader( ClassLoader cl ) {
	parentCL = cl;
    }

    public void setHomeDir(String dir) {
	this.homeDir=dir;
    }

    public void setWorkDirBase(String s) {
        workDirBase = s;
    }

    public void setAccessLogFile( String s) {
	accessLogFile=s;
    }

    // -------------------- Start/Run --------------------

    public void init ()
    throws Exception
    {
	// init always replaces any loader given earlier through setParentLoader.
	setParentLoader(this.getClass().getClassLoader());

	// The common class path is empty, so the loaders built on it add no URLs of their own.
	commonCP=new URL[0];

	// XXX Need to configure ( also loader repos)
	commonCL=jdk11Compat.newClassLoaderInstance(commonCP, parentCL);

	tomcat=(EmbededWebbase)commonCL.loadClass("com.melnetix.webbase.startup.EmbededWebbase").newInstance();


	contextM=tomcat.getContextManager();

	tomcat.setParentClassLoader(parentCL);

	tomcat.setCommonClassPath(commonCP);
	tomcat.setCommonClassLoader(commonCL);


	// The container and the applications get separate loader instances over the same path.
	ClassLoader containerCL = new URLClassLoader( commonCP, commonCL );

	tomcat.setContainerClassLoader(containerCL);
	tomcat.setAppsClassLoader(new URLClassLoader( commonCP, commonCL));

	// setHomeDir and setWorkDirBase must be called before init, because their values are read
	// here.
	contextM.setHome(homeDir);
	contextM.setInstallDir(homeDir);
	contextM.setWorkDir( workDirBase );

	// Creates POOL_NUMBER pools, each given POOL_SIZE: 10 pools of 40.
	requestObjectPool = new FastObjectPool[POOL_NUMBER];
	for(int i=0; i<POOL_NUMBER; i++) {
	    requestObjectPool[i] = new FastObjectPool( this, POOL_SIZE );
	}
    rotator = 0;
    }

    public void execute()
	throws Exception
    {
	tomcat.execute();
    }


    public void shutdown()
    throws Exception
    {
	// The context manager is stopped and shut down before the pools are closed.
	contextM.stop();
	contextM.shutdown();
	for(int i=0; i<POOL_NUMBER; i++) {
	    requestObjectPool[i].close();
	}
    }



    private final static int POOL_NUMBER = 10;
    private final static int POOL_SIZE = 40;

    private FastObjectPool[] requestObjectPool;

    /**
     * The pooled object is the request. Its response is reached through getResponse, paired with
     * it by initRequest.
     */
    public Object makeObject() {
	HttpRequest request = new HttpRequest();
	HttpResponse response = new HttpResponse();

	contextM.initRequest(request, response);
	return request;
    }


    public void destroyObject(Object obj) {
    }

    /**
     * Every object is accepted back, and activate and passivate do nothing, so pooled requests are
     * not reset here.
     */
    public boolean validateObject(Object obj) {
	return true;
    }

    public void activateObject(Object obj) {
    }

    public void passivateObject(Object obj) {
    }

}
