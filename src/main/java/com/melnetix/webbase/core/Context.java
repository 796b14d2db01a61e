/*
 * Holds one web application: settings given by the ContextManager, the tables that init fills by
 * handing itself to WebXmlReader, and runtime state. init resolves docBase against the manager's
 * home and reads web.xml. It then settles the session timeout in the app's SessionParameter and
 * builds a class loader over WEB-INF/classes and WEB-INF/lib, with the EAR's loader or the apps
 * loader as parent. Next it makes the work directory, lets the manager's modules set the context
 * up and starts load-on-startup servlets in ascending order. shutdown destroys the servlets, tells
 * the manager and may delete the work directory.
 */
package com.melnetix.webbase.core;

import com.melnetix.earutil.ConstructUCL;
import com.melnetix.earutil.EarLoaderCollector;
import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.earutil.SessionParameter;
import com.melnetix.webbase.facade.ServletContextFacade;
import com.melnetix.webbase.modules.config.WebXmlReader;
import com.melnetix.webbase.util.compat.Jdk11Compat;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A web application in the engine: its path and folder, what WEB-INF/web.xml declares, its class
 * loader and its servlets.
 */
public class Context {
    /**
     * init sets READY as its last step and shutdown sets SHUTDOWN as its first; nothing sets the
     * state back to NEW.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_SHUTDOWN = 2;

    /**
     * Fallback types by lowercase extension, consulted after the context's own mimeTypes.
     */
    private static final Hashtable DEFAULT_MIME = new Hashtable();
    static {
        // Extension and type alternate, so the loop steps by two.
        String[] m = { "html", "text/html", "htm", "text/html", "txt", "text/plain", "css", "text/css",
                "js", "application/javascript", "xml", "text/xml", "gif", "image/gif", "jpg", "image/jpeg",
                "jpeg", "image/jpeg", "png", "image/png", "pdf", "application/pdf", "zip", "application/zip" };
        for (int i = 0; i < m.length; i += 2) DEFAULT_MIME.put(m[i], m[i + 1]);
    }

    private ContextManager contextM;
    private String servletID;
    private String path = "";
    private String docBase;
    /**
     * Minutes; copied into the app's SessionParameter by init.
     */
    private int sessionTimeOut = 30;
    /**
     * True only after setSessionTimeOutFromWebXml; it decides whether init overwrites an existing
     * SessionParameter's timeout.
     */
    private boolean sessionTimeOutInWebXml;
    private boolean cleanWorkDir;
    private boolean listings;
    private MelneTixAppInfo appInfo;
    private String host;
    private final Vector hostAliases = new Vector();
    /**
     * Built with the context; the constructor points it back at this context.
     */
    private final Container container = new Container();
    private ClassLoader classLoader;
    private File workDir;
    private int state = STATE_NEW;
    private ServletContextFacade facade;
    private Handler defaultHandler;

    private final Hashtable initParams = new Hashtable();
    private final Hashtable attributes = new Hashtable();
    /**
     * Keyed by handler name in the order added; a second handler with the same name replaces the
     * first.
     */
    private final LinkedHashMap servlets = new LinkedHashMap();
    private final LinkedHashMap mappings = new LinkedHashMap();
    private final Vector welcomeFiles = new Vector();
    private final Hashtable mimeTypes = new Hashtable();
    /**
     * envEntryTypes and envEntryValues share their keys, since addEnvEntry writes both.
     */
    private final Hashtable envEntryTypes = new Hashtable();
    private final Hashtable envEntryValues = new Hashtable();
    private final Hashtable resourceEnvRefTypes = new Hashtable();
    private final Hashtable resourceRefTypes = new Hashtable();
    private final Hashtable ejbRefLinks = new Hashtable();
    private final Hashtable ejbLocalRefLinks = new Hashtable();
    private final Vector securityConstraints = new Vector();
    private String authMethod;
    private String realmName;
    private String formLoginPage;
    private String formErrorPage;

    public Context() {
        container.setContext(this);
    }

    public ContextManager getContextManager() { return contextM; }
    public void setContextManager(ContextManager cm) { contextM = cm; }
    public String getServletID() { return servletID; }
    public void setServletID(String id) { servletID = id; }
    public String getPath() { return path; }

    /** "/" and null name the root context, whose path is "". */
    public void setPath(String p) {
        // setPath("/shop") keeps "/shop"; "/" and null both give "".
        path = (p == null || "/".equals(p)) ? "" : p;
    }

    public String getDocBase() { return docBase; }
    public void setDocBase(String d) { docBase = d; }
    public int getSessionTimeOut() { return sessionTimeOut; }
    public void setSessionTimeOut(int minutes) { sessionTimeOut = minutes; }
    public boolean isCleanWorkDir() { return cleanWorkDir; }
    public void setCleanWorkDir(boolean b) { cleanWorkDir = b; }
    public boolean isListings() { return listings; }
    public void setListings(boolean b) { listings = b; }
    public MelneTixAppInfo getAppInfo() { return appInfo; }
    public void setAppInfo(MelneTixAppInfo info) { appInfo = info; }
    public String getHost() { return host; }
    public void setHost(String h) { host = h; }
    public void addHostAlias(String alias) { hostAliases.addElement(alias); }
    public Vector getHostAliases() { return hostAliases; }
    public Container getContainer() { return container; }
    public ClassLoader getClassLoader() { return classLoader; }
    public File getWorkDir() { return workDir; }
    public int getState() { return state; }
    /**
     * servletID "s1" with the root path gives "s1:/"; with "/shop" it gives "s1:/shop".
     */
    public String getName() { return servletID + ":" + (path.length() == 0 ? "/" : path); }
    public Handler getDefaultHandler() { return defaultHandler; }
    public void setDefaultHandler(Handler h) { defaultHandler = h; }

    public Hashtable getInitParameters() { return initParams; }
    public Hashtable getAttributes() { return attributes; }
    public LinkedHashMap getServlets() { return servlets; }
    public Handler getServlet(String name) { return (Handler) servlets.get(name); }
    public void addServlet(Handler h) { servlets.put(h.getName(), h); }
    /** URL pattern to servlet name, in web.xml order. */
    public LinkedHashMap getServletMappings() { return mappings; }
    /**
     * Mapping a pattern again replaces its servlet name but keeps the pattern's first position.
     */
    public void addServletMapping(String pattern, String servletName) { mappings.put(pattern, servletName); }
    public Vector getWelcomeFiles() { return welcomeFiles; }
    public void addMimeType(String ext, String type) { mimeTypes.put(ext, type); }

    public void addEnvEntry(String name, String type, String value) {
        envEntryTypes.put(name, type);
        envEntryValues.put(name, value);
    }

    /**
     * Names of all env entries; the type and value tables answer for each.
     */
    public Enumeration getEnvEntries() { return envEntryTypes.keys(); }
    public String getEnvEntryType(String name) { return (String) envEntryTypes.get(name); }
    public String getEnvEntryValue(String name) { return (String) envEntryValues.get(name); }
    public Hashtable getResourceEnvRefTypes() { return resourceEnvRefTypes; }
    public Hashtable getResourceRefTypes() { return resourceRefTypes; }
    public Hashtable getEjbRefLinks() { return ejbRefLinks; }
    public Hashtable getEjbLocalRefLinks() { return ejbLocalRefLinks; }
    /** Containers with a URL pattern and the roles allowed in, from web.xml security constraints. */
    public Vector getSecurityConstraints() { return securityConstraints; }
    public String getAuthMethod() { return authMethod; }
    public void setAuthMethod(String m) { authMethod = m; }
    public String getRealmName() { return realmName; }
    public void setRealmName(String r) { realmName = r; }
    public String getFormLoginPage() { return formLoginPage; }
    public void setFormLoginPage(String p) { formLoginPage = p; }
    public String getFormErrorPage() { return formErrorPage; }
    public void setFormErrorPage(String p) { formErrorPage = p; }

    /** Session timeout from web.xml, which wins over the one given when the context was added. */
    public void setSessionTimeOutFromWebXml(int minutes) {
        sessionTimeOut = minutes;
        sessionTimeOutInWebXml = true;
    }

    /**
     * The extension follows the last dot, lowercased, and is "" without a dot: "Index.HTML" looks
     * up "html". The context's table wins over the built-in one, then the JDK guesses from the
     * name, which may give null.
     */
    public String getMimeType(String file) {
        int dot = file.lastIndexOf('.');
        String ext = dot < 0 ? "" : file.substring(dot + 1).toLowerCase();
        String type = (String) mimeTypes.get(ext);
        if (type == null) type = (String) DEFAULT_MIME.get(ext);
        if (type == null) type = URLConnection.guessContentTypeFromName(file);
        return type;
    }

    /** A file below the document base for a context-relative path, or null outside of it. */
    public File getRealFile(String relPath) {
        // Any path containing "..", even inside a name such as "a..b", gives null, as does a
        // missing docBase or path; slashes become the platform separator.
        if (docBase == null || relPath == null || relPath.indexOf("..") >= 0) return null;
        return new File(docBase, relPath.replace('/', File.separatorChar));
    }

    public ServletContextFacade getFacade() {
        // Made on first request and reused afterwards.
        if (facade == null) facade = new ServletContextFacade(this);
        return facade;
    }

    /** Reads web.xml, makes the class loader, lets the modules set the context up and loads the startup servlets. */
    public void init() throws WebbaseException {
        // Without app info the context gets its own, named by servletID.
        if (appInfo == null) appInfo = new MelneTixAppInfo(null, servletID);
        // A relative docBase is resolved against the manager's home, e.g. "webapps/shop" under
        // "/srv/ts" becomes "/srv/ts/webapps/shop". This must come before web.xml and the class
        // path, which both read docBase.
        if (docBase != null && !new File(docBase).isAbsolute() && contextM.getHome() != null) {
            docBase = new File(contextM.getHome(), docBase).getAbsolutePath();
        }
        File webXml = new File(docBase, "WEB-INF/web.xml");
        // A missing web.xml is not an error; the context runs with what was set beforehand.
        if (webXml.exists()) WebXmlReader.read(this, webXml);
        // A new SessionParameter takes this context's timeout. An existing one keeps its own
        // unless web.xml gave a timeout.
        SessionParameter sp = appInfo.getSessionParameter();
        if (sp == null) {
            sp = new SessionParameter();
            appInfo.setSessionParameter(sp);
            sp.setSessionTimeout(sessionTimeOut);
        } else if (sessionTimeOutInWebXml) {
            sp.setSessionTimeout(sessionTimeOut);
        }
        // a module of an EAR loads through the EAR's class loader, which holds the EAR's common class path;
        // a module alone through the loader of the jars in lib/ext
        String ear = appInfo.getEarApp() == null || appInfo.getEarApp().length() == 0 ? ConstructUCL.APPEXT_UCL : appInfo.getEarApp();
        // An empty or null EAR name looks up the lib/ext loader key; if no loader is found, the
        // manager's apps class loader becomes the parent.
        ClassLoader earLoader = EarLoaderCollector.getInstance().getEarLoader(ear);
        classLoader = Jdk11Compat.getJdkCompat().newClassLoaderInstance(getClassPath(), earLoader != null ? earLoader : contextM.getAppsClassLoader());
        if (contextM.getWorkDir() != null) {
            // One folder per context below the manager's work directory, e.g. "s1/ROOT" for the
            // root or "s1/shop"; it is exposed to servlets as the tempdir attribute.
            workDir = new File(contextM.getWorkDir(), servletID + (path.length() == 0 ? "/ROOT" : path));
            workDir.mkdirs();
            attributes.put("javax.servlet.context.tempdir", workDir);
        }
        // Modules set the context up before any servlet starts.
        contextM.initContext(this);
        ArrayList startup = new ArrayList();
        for (Iterator it = servlets.values().iterator(); it.hasNext();) {
            Handler h = (Handler) it.next();
            // Only non-negative load-on-startup values start here.
            if (h.getLoadOnStartup() >= 0) startup.add(h);
        }
        // Ascending order, so values 2, 0, 1 start as 0, 1, 2; the sort is stable, so equal values
        // keep the order the servlets were added.
        startup.sort((a, b) -> ((Handler) a).getLoadOnStartup() - ((Handler) b).getLoadOnStartup());
        for (int i = 0; i < startup.size(); i++) {
            // A servlet that fails is logged and the rest still start; the context still ends
            // READY.
            try {
                ((Handler) startup.get(i)).init();
            } catch (Exception e) {
                contextM.log("Servlet " + ((Handler) startup.get(i)).getName() + " failed to start: " + e);
            }
        }
        state = STATE_READY;
    }

    /**
     * WEB-INF/classes comes first, then every .jar or .zip in WEB-INF/lib, matched
     * case-insensitively. A missing lib folder makes listFiles return null and adds no jars.
     */
    private URL[] getClassPath() throws WebbaseException {
        ArrayList urls = new ArrayList();
        try {
            File classes = new File(docBase, "WEB-INF/classes");
            if (classes.isDirectory()) urls.add(classes.toURI().toURL());
            File[] jars = new File(docBase, "WEB-INF/lib").listFiles();
            if (jars != null) {
                for (int i = 0; i < jars.length; i++) {
                    String n = jars[i].getName().toLowerCase();
                    if (n.endsWith(".jar") || n.endsWith(".zip")) urls.add(jars[i].toURI().toURL());
                }
            }
        } catch (java.net.MalformedURLException e) {
            throw new WebbaseException(e);
        }
        return (URL[]) urls.toArray(new URL[urls.size()]);
    }

    /** Destroys the servlets and lets the modules drop what they keep for this context. */
    public void shutdown() throws WebbaseException {
        // Marked first, before any servlet is destroyed.
        state = STATE_SHUTDOWN;
        for (Iterator it = servlets.values().iterator(); it.hasNext();) {
            // Each destroy has its own try, so one failure does not stop the others or the
            // manager's shutdownContext.
            try {
                ((Handler) it.next()).destroy();
            } catch (Exception e) {
                contextM.log("Servlet destroy failed: " + e);
            }
        }
        contextM.shutdownContext(this);
        if (cleanWorkDir && workDir != null) deleteTree(workDir);
    }

    /**
     * Depth first: File.delete only removes empty folders, so the children go before the folder
     * itself.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (int i = 0; i < children.length; i++) deleteTree(children[i]);
        f.delete();
    }
}
