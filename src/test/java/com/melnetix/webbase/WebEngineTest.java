/*
 * Sets up one web application folder, compiles a probe servlet into it and serves requests
 * straight through ContextManager.service, without any network connection. The start method runs
 * the kernel's naming and logger services and binds an HSQLDB data source and the Domain. It
 * writes web.xml, index.html and Probe, then adds the context at /app. The get helper builds a
 * Request from a short "METHOD uri" string plus headers and leaves the Response and decoded body
 * in static fields. Each test then asserts on those fields.
 */
package com.melnetix.webbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.earutil.SessionParameter;
import com.melnetix.security.SimplePrincipal;
import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;
import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.Response;
import com.melnetix.webbase.startup.EmbededWebbase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;
import javax.tools.ToolProvider;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web engine serving a web application folder: servlets, files, sessions (kept in HSQLDB),
 * java:comp/env, a protected URL and the context's MBean, through ContextManager.service.
 */
public class WebEngineTest {
    /**
     * The probe's behaviour is picked by the op parameter: info echoes the init parameter, name,
     * X-Test, first cookie, servlet path and path info; env reads java:comp/env; put stores v in a
     * session, may set its timeout and prints "id|timeout"; get reads v without creating a
     * session; fwd, inc and who test forward, nested include and the caller.
     */
    static final String PROBE = "import java.io.*; import javax.servlet.*; import javax.servlet.http.*;\n"
            + "public class Probe extends HttpServlet {\n"
            + " protected void doGet(HttpServletRequest q, HttpServletResponse r) throws ServletException, IOException {\n"
            + "  r.setContentType(\"text/plain\"); PrintWriter w = r.getWriter(); String op = q.getParameter(\"op\");\n"
            + "  try {\n"
            + "   if (\"info\".equals(op)) { Cookie c = q.getCookies()[0]; w.print(getInitParameter(\"greeting\") + \"|\" + q.getParameter(\"name\")"
            + " + \"|\" + q.getHeader(\"X-Test\") + \"|\" + c.getName() + \"=\" + c.getValue() + \"|\" + q.getServletPath() + \"|\" + q.getPathInfo()); }\n"
            + "   else if (\"env\".equals(op)) { javax.naming.Context env = (javax.naming.Context) new javax.naming.InitialContext().lookup(\"java:comp/env\");"
            + " w.print(env.lookup(\"limit\") + \"|\" + (env.lookup(\"jdbc/db\") instanceof javax.sql.DataSource)); }\n"
            + "   else if (\"put\".equals(op)) { HttpSession s = q.getSession(); s.setAttribute(\"v\", q.getParameter(\"v\"));"
            + " if (q.getParameter(\"ttl\") != null) s.setMaxInactiveInterval(Integer.parseInt(q.getParameter(\"ttl\")));"
            + " w.print(s.getId() + \"|\" + s.getMaxInactiveInterval()); }\n"
            + "   else if (\"get\".equals(op)) { HttpSession s = q.getSession(false); w.print(s == null ? \"none\" : s.getAttribute(\"v\")); }\n"
            + "   else if (\"fwd\".equals(op)) { w.print(\"LOST\"); q.getRequestDispatcher(\"/probe?op=env\").forward(q, r); }\n"
            + "   else if (\"inc\".equals(op)) { String p = q.getPathInfo(); if (!\"/b\".equals(p)) q.getRequestDispatcher(p == null ? \"/probe/a\" : \"/probe/b\").include(q, r);"
            + " if (\"/a\".equals(p)) w.print(q.getAttribute(\"javax.servlet.include.path_info\")); }\n"
            + "   else if (\"who\".equals(op)) w.print(q.getRemoteUser() + \"|\" + q.isUserInRole(\"manager\"));\n"
            + "  } catch (javax.naming.NamingException e) { throw new ServletException(e); }\n"
            + " }\n}\n";

    static final String WEB_XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
            + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n"
            + "<servlet><servlet-name>probe</servlet-name><servlet-class>Probe</servlet-class>"
            + "<init-param><param-name>greeting</param-name><param-value>hello</param-value></init-param></servlet>\n"
            + "<servlet-mapping><servlet-name>probe</servlet-name><url-pattern>/probe/*</url-pattern></servlet-mapping>\n"
            + "<servlet-mapping><servlet-name>probe</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping>\n"
            + "<servlet-mapping><servlet-name>probe</servlet-name><url-pattern>/admin/*</url-pattern></servlet-mapping>\n"
            + "<welcome-file-list><welcome-file>index.html</welcome-file></welcome-file-list>\n"
            + "<env-entry><env-entry-name>limit</env-entry-name><env-entry-type>java.lang.Integer</env-entry-type>"
            + "<env-entry-value>42</env-entry-value></env-entry>\n"
            + "<resource-ref><res-ref-name>jdbc/db</res-ref-name><res-type>javax.sql.DataSource</res-type></resource-ref>\n"
            + "<security-constraint><web-resource-collection><url-pattern>/admin/*</url-pattern></web-resource-collection>"
            + "<auth-constraint><role-name>manager</role-name></auth-constraint></security-constraint>\n"
            + "<security-constraint><web-resource-collection><url-pattern>/probe/*</url-pattern><http-method>POST</http-method>"
            + "</web-resource-collection><auth-constraint><role-name>manager</role-name></auth-constraint></security-constraint>\n"
            + "<login-config><auth-method>BASIC</auth-method></login-config>\n</web-app>\n";

    /**
     * Set once in start and shared by every test; the tests depend on the state earlier requests
     * leave in them.
     */
    static ContextManager cm;
    static File docBase;
    static DataSource ds;

    /** Stands in for a security domain of the security part: alice has role manager, bob none. */
    public static class Domain implements Serializable {
        /**
         * isValid sets this and getUserRoles reads it, so the roles always belong to the user
         * checked last.
         */
        private String user;

        /**
         * Any user name is accepted with the password "secret". A fresh security context with an
         * empty Subject is installed on the current thread, which the last test expects to see
         * removed after the request.
         */
        public boolean isValid(Principal p, Object credential, Subject s) {
            user = p.getName();
            SecurityCurrent.setSecurityContext(new SecurityContext(new Subject()));
            return "secret".equals(credential);
        }

        public Set getUserRoles() {
            // Only alice gets manager; every other user gets an empty role set.
            return "alice".equals(user) ? Collections.singleton(new SimplePrincipal("manager")) : Collections.EMPTY_SET;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Only naming and logging are started, since the engine here needs JNDI and a logger but
        // no other kernel service.
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager", "com.melnetix.tongServer.service.logger.LoggerManager");
        JDBCDataSource hsql = new JDBCDataSource();
        // An in-memory database with Oracle syntax mode; it lives as long as this JVM, so session
        // rows outlive a context restart.
        hsql.setUrl("jdbc:hsqldb:mem:websessions;sql.syntax_ora=true");
        hsql.setUser("SA");
        hsql.setPassword("");
        ds = hsql;
        // One data source serves both as the session store and as the target of the application's
        // jdbc/db reference. The Domain goes under jaas:web, and addContext names the security
        // domain web.
        new InitialContext().bind("jdbc/sessions", hsql);
        new InitialContext().bind("jaas:web", new Domain());

        docBase = Files.createTempDirectory("webapp").toFile();
        File classes = new File(docBase, "WEB-INF/classes");
        classes.mkdirs();
        Files.write(new File(docBase, "WEB-INF/web.xml").toPath(), WEB_XML.getBytes());
        Files.write(new File(docBase, "index.html").toPath(), "<h1>welcome</h1>".getBytes());
        File src = new File(docBase, "Probe.java");
        Files.write(src.toPath(), PROBE.getBytes());
        // The servlet API jar is found from the location HttpServlet was loaded from, so Probe
        // compiles against the same API the engine uses.
        String servletJar = new File(HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The compiler returns 0 on success. Probe has no package, so its class lands at
        // WEB-INF/classes/Probe.class, matching servlet-class Probe.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", servletJar, "-d", classes.getPath(), src.getPath()));

        EmbededWebbase web = new EmbededWebbase();
        web.execute();
        cm = web.getContextManager();
        addContext();
    }

    /** Adds the application the way TabascoAdapter.addContext does, with a jdbc session store. */
    static Context addContext() throws Exception {
        // Called again after the context is removed, so this must build everything from scratch
        // each time.
        Context ctx = cm.createContext();
        // The servlet ID app1 must equal the one get sets on each request, or the request does not
        // reach this application.
        ctx.setServletID("app1");
        ctx.setPath("/app");
        ctx.setDocBase(docBase.getPath());
        MelneTixAppInfo info = new MelneTixAppInfo(null, "app");
        info.setSecurityDomain("web");
        info.getResourceRefJNDIs().put("jdbc/db", "jdbc/sessions");
        SessionParameter sp = new SessionParameter();
        // Sessions go to the table tw_sessions through the jdbc/sessions pool bound in start.
        sp.setSessionStoreType("jdbc");
        sp.setPersistentStorePool("jdbc/sessions");
        sp.setPersistentStoreTable("tw_sessions");
        info.setSessionParameter(sp);
        ctx.setAppInfo(info);
        cm.addContext(ctx);
        // init runs after addContext, as the context is registered with the manager first.
        ctx.init();
        return ctx;
    }

    /**
     * Each get overwrites these; assertions and sessionCookie read the last request's result.
     */
    static Response res;
    static String body;

    /**
     * For example, "POST /app/probe/x?op=who" gives method POST, URI /app/probe/x and query
     * op=who; without the "POST " prefix the method is GET. Each header "Name: value" is split at
     * its first colon and the value trimmed. The result is the status code, and the output is
     * decoded as UTF-8 into body.
     */
    static int get(String uri, String... headers) throws Exception {
        Request req = new Request();
        res = new Response();
        cm.initRequest(req, res);
        req.setMethod(uri.startsWith("POST ") ? "POST" : "GET");
        uri = uri.substring(uri.indexOf(' ') + 1);
        int q = uri.indexOf('?');
        req.setRequestURI(q < 0 ? uri : uri.substring(0, q));
        if (q >= 0) req.query().setString(uri.substring(q + 1));
        req.setServletID("app1");
        for (int i = 0; i < headers.length; i++) {
            int c = headers[i].indexOf(':');
            req.getMimeHeaders().addValue(headers[i].substring(0, c)).setString(headers[i].substring(c + 1).trim());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        res.setOutputStream(out);
        cm.service(req, res);
        body = out.toString("UTF-8");
        return res.getStatus();
    }

    static String sessionCookie() {
        String c = res.getHeader("Set-Cookie");
        // The session cookie must name JSESSIONID and end with the context's path /app.
        assertTrue(c, c.startsWith("JSESSIONID=") && c.endsWith("; Path=/app"));
        // Cuts off the attributes, so "JSESSIONID=x; Path=/app" becomes "Cookie: JSESSIONID=x",
        // ready to pass to get.
        return "Cookie: " + c.substring(0, c.indexOf(';'));
    }

    @Test
    public void servletGetsInitParamsParametersHeadersCookiesByMappingOrder() throws Exception {
        assertEquals(200, get("/app/probe/x.do?op=info&name=Ann%20B", "X-Test: 1", "Cookie: a=b"));
        assertEquals("hello|Ann B|1|a=b|/probe|/x.do", body);
        assertEquals("text/plain", res.getHeader("Content-Type"));
        get("/app/y/z.do?op=info", "Cookie: a=b");
        // /y/z.do matches only *.do, so the whole path is the servlet path and path info is null;
        // the missing name parameter and X-Test header also print null.
        assertEquals("hello|null|null|a=b|/y/z.do|null", body);
    }

    @Test
    public void staticPageWelcomeFileAndNotFound() throws Exception {
        // The directory request is answered with the welcome file index.html.
        assertEquals(200, get("/app/"));
        assertEquals("<h1>welcome</h1>", body);
        assertEquals("text/html", res.getHeader("Content-Type"));
        // 16 is the byte length of "<h1>welcome</h1>": 4 + 7 + 5.
        assertEquals("16", res.getHeader("Content-Length"));
        assertEquals(404, get("/app/missing.html"));
        assertEquals(404, get("/app/WEB-INF/web.xml"));
        // WEB-INF must stay hidden even when a doubled slash is put in front of it.
        assertEquals(404, get("/app//WEB-INF/web.xml"));
        // No context is mounted at /other, so the request finds nothing.
        assertEquals(404, get("/other/index.html"));
    }

    @Test
    public void sessionFoundByNextRequestThenExpires() throws Exception {
        get("/app/probe?op=put&v=one&ttl=1");
        String cookie = sessionCookie();
        get("/app/probe?op=get", cookie);
        assertEquals("one", body);
        // A request that brings an existing session's cookie gets no new Set-Cookie.
        assertEquals(null, res.getHeader("Set-Cookie"));
        // 1200 ms is longer than the one-second timeout, so the next lookup must find the session
        // expired.
        Thread.sleep(1200);
        get("/app/probe?op=get", cookie);
        assertEquals("none", body);
    }

    @Test
    public void jdbcSessionIsStoredAndFoundAfterContextRestart() throws Exception {
        get("/app/probe?op=put&v=kept");
        String cookie = sessionCookie();
        // The put reply is "id|timeout", so the text before '|' is the session ID.
        String id = body.substring(0, body.indexOf('|'));
        get("/app/probe?op=put&v=changed", cookie);
        try (Connection c = ds.getConnection();
             ResultSet rs = c.createStatement().executeQuery("select count(*) from tw_sessions where tw_id = '" + id + "' and tw_context_path = '/app'")) {
            rs.next();
            // After two writes to one session there must be exactly one row for its ID and /app,
            // so a later save replaces the earlier row.
            assertEquals(1, rs.getInt(1));
        }
        // Takes the first context the manager lists; start adds just this one.
        Context old = (Context) cm.getContexts().nextElement();
        cm.removeContext(old);
        addContext();
        get("/app/probe?op=get", cookie);
        // The new context has no sessions in memory, so "changed" can only come from the jdbc
        // store.
        assertEquals("changed", body);
    }

    @Test
    public void servletLooksUpEnvEntryAndDataSourceReference() throws Exception {
        assertEquals(200, get("/app/probe?op=env"));
        // limit comes back as 42 and jdbc/db as a DataSource, through the reference mapped to
        // jdbc/sessions in addContext.
        assertEquals("42|true", body);
        get("/app/probe?op=fwd");
        // The probe prints LOST before forwarding; the body showing only the env output means the
        // buffered output was dropped.
        assertEquals("42|true", body);
        get("/app/probe?op=inc");
        // With no path info the probe includes /probe/a, which includes /probe/b; b writes
        // nothing, and a then prints the include path_info attribute. A body of "/a" means the
        // attribute holds a's value again once b's include has returned.
        assertEquals("/a", body);
    }

    @Test
    public void protectedUrlAsksForLoginAndLetsUserWithRoleIn() throws Exception {
        // A request without credentials gets 401 and a BASIC challenge whose realm is the context
        // path.
        assertEquals(401, get("/app/admin/x?op=who"));
        assertEquals("Basic realm=\"/app\"", res.getHeader("WWW-Authenticate"));
        assertEquals(401, get("/app/admin/x?op=who", basic("alice:wrong")));
        assertEquals(401, get("POST /app/probe/x?op=who"));
        assertEquals(200, get("/app/probe/x?op=who"));
        // bob's password is correct but he lacks manager, so the answer is 403 rather than 401.
        assertEquals(403, get("/app/admin/x?op=who", basic("bob:secret")));
        assertEquals(200, get("/app/admin/x?op=who", basic("alice:secret")));
        assertEquals("alice|true", body);
        get("/app/probe?op=who");
        // Runs a request without credentials after alice's; isValid installed a security context
        // on this thread, and it must not remain after the request ends.
        assertTrue("the caller of the request before is gone", SecurityCurrent.getSecurityContext() == null);
    }

    static String basic(String userPass) {
        // Encodes "user:password" in Base64 with the platform's default charset.
        return "Authorization: Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
    }

    @Test
    public void mbeanShowsSessionCountAndSetsSessionTimeout() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The context's MBean name comes from ContextManager.getJmxName; the platform MBean server
        // is assumed to hold it once the context is added.
        ObjectName name = ContextManager.getJmxName((Context) cm.getContexts().nextElement());
        get("/app/probe?op=put&v=x");
        assertTrue((Integer) server.getAttribute(name, "SessionCount") >= 1);
        // SessionTimeout is set to 2 on the MBean.
        server.setAttribute(name, new Attribute("SessionTimeout", 2));
        get("/app/probe?op=put&v=y");
        // The put has no cookie, so it makes a new session. Its interval of 120 seconds is 2 × 60,
        // which means the MBean value is taken in minutes.
        assertTrue(body, body.endsWith("|120"));
    }
}
